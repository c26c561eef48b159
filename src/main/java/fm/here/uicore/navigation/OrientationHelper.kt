package fm.here.uicore.navigation

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.window.layout.WindowMetricsCalculator

internal class OrientationHelper(private val activity: Activity) {
  private val calculator = WindowMetricsCalculator.getOrCreate()
  /**
   * Bounds and density are read once, at construction. Because the helper is remembered per
   * activity, later window resizes aren't seen.
   */
  private val windowBounds = calculator.computeCurrentWindowMetrics(activity).bounds
  private val displayDensity = activity.resources.displayMetrics.density

  /**
   * For example, 1080 px at density 2.625 gives about 411 dp, which is COMPACT.
   */
  private val widthDp = windowBounds.width() / displayDensity
  private val heightDp = windowBounds.height() / displayDensity

  private val widthWindowSizeClass = when {
    widthDp < 600f -> WindowSizeClass.COMPACT
    widthDp < 840f -> WindowSizeClass.MEDIUM
    else -> WindowSizeClass.EXPANDED
  }

  private val heightWindowSizeClass = when {
    heightDp < 480f -> WindowSizeClass.COMPACT
    heightDp < 900f -> WindowSizeClass.MEDIUM
    else -> WindowSizeClass.EXPANDED
  }

  /**
   * @return Whether an orientation change is still pending.
   */
  fun request(orientation: Orientation): Boolean {
    val requestedOrientation = when (orientation) {
      Orientation.PortraitOrLandscape ->
        ActivityInfo.SCREEN_ORIENTATION_FULL_USER

      Orientation.LandscapeOnTabletsOnly -> {
        // minOf compares by declaration order, so COMPACT, MEDIUM and EXPANDED must stay in
        // ascending order.
        val minSize = minOf(widthWindowSizeClass, heightWindowSizeClass)
        // A phone held in landscape still has a compact height, so it is locked to portrait.
        if (minSize <= WindowSizeClass.COMPACT) {
          ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
          ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        }
      }
    }
    activity.requestedOrientation = requestedOrientation

    // A square window counts as portrait, so no change is pending.
    return when {
      // If it isn't locked to portrait, we are back to generic orientation behavior,
      // instead of targeting a specific orientation
      requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> false
      // We are required to be in portrait,
      // so a change is pending if we are currently in landscape
      windowBounds.width() > windowBounds.height() -> return true
      else -> false
    }
  }

  enum class WindowSizeClass {
    COMPACT,
    MEDIUM,
    EXPANDED
  }
}
