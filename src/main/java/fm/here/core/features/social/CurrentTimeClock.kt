/*
 * Supplies the current wall-clock time in milliseconds as a callable function.
 */
package fm.here.core.features.social

internal object CurrentTimeClock : () -> Long {
  override fun invoke(): Long =
    System.currentTimeMillis()
}
