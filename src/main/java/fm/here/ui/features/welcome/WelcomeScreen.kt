/*
 * Exposes the welcome destination as one parcelable singleton, which the factory function returns.
 */
package fm.here.ui.features.welcome

import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
object WelcomeScreen : Destination() {
  internal const val SignInWithGoogleBannerMillis = 5000L
}

fun WelcomeScreen(): Destination = WelcomeScreen
