/*
 * Parcelable navigation destination for email sign-in, optionally carrying an HTTPS sign-in link.
 */
package fm.here.ui.features.welcome

import fm.here.core.data.HttpsUrl
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
data class SignInWithEmailScreen(val signInLink: HttpsUrl?) : Destination()
