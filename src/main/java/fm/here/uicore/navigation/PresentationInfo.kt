package fm.here.uicore.navigation

import android.os.Parcelable
import fm.here.design.components.ModalSheetOrigin
import kotlinx.parcelize.Parcelize

/**
 * Describes how a destination should be presented.
 */
sealed interface PresentationInfo : Parcelable {
  /**
   * Overlay doesn't have any props.
   */
  @Parcelize
  data object Overlay : PresentationInfo

  /**
   * Screen represents a full screen presentation,
   * which can request an orientation.
   */
  @Parcelize
  data class Screen(val orientation: Orientation = Orientation.LandscapeOnTabletsOnly) : PresentationInfo

  @Parcelize
  data class Sheet(
    val origin: ModalSheetOrigin = ModalSheetOrigin.Bottom,
    val showScrim: Boolean = true,
  ) : PresentationInfo

  companion object {
    val Default: PresentationInfo = Screen() // Defaults to landscape-on-tablets-only screens.
  }

}
