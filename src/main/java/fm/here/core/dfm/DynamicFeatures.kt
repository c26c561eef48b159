/*
 * Contract for reaching the media dynamic feature, optionally installing on demand.
 */
package fm.here.core.dfm

interface DynamicFeatures {

    fun getMediaOrNull(installOnDemand: Boolean = true): Unit?

    suspend fun loadMedia(): Result<Unit>

}
