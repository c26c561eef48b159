/*
 * Parcelable singleton destination that identifies the phone sign-in screen.
 */
package fm.here.ui.features.welcome

import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
object SignInWithPhoneScreen : Destination()
