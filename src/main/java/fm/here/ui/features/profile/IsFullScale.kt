/*
 * Compares exactly with 1f, so 0.9999f does not count as full scale.
 */
package fm.here.ui.features.profile

private suspend fun isFullScale(scale: Float): Boolean = scale == 1f
