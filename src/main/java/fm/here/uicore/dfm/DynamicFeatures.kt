/*
 * Loads optional feature modules; each call returns a Result that carries success or failure.
 */
package fm.here.uicore.dfm

interface DynamicFeatures {
  suspend fun getAdvanced(): Result<Advanced>

  suspend fun loadMedia(): Result<Unit>
}
