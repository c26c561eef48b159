/*
 * Passes a failure message straight to the banner state's show call.
 */
package fm.here.ui.features.settings

import fm.here.design.components.BannerState

internal suspend fun showPasswordResetFailed(
  bannerState: BannerState,
  message: String,
) {
  bannerState.show(message)
}
