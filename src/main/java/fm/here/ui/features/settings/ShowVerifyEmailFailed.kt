package fm.here.ui.features.settings

import fm.here.design.components.BannerState

// ----- imperative helpers (suspend so they can call BannerState.show) -----

internal suspend fun showVerifyEmailFailed(
  bannerState: BannerState,
  message: String,
) {
  // Same banner path as password-reset failures; only the message differs.
  bannerState.show(message)
}
