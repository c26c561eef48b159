package fm.here.uicore.navigation

import kotlinx.parcelize.Parcelize

/**
 * Pairs a Destination with how it should be presented.
 */
@Parcelize
data class PresentableScreen(
  val destination: Destination,
  val presentationInfo: PresentationInfo = destination.defaultPresentationInfo
) : HereScreen
