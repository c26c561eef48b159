/*
 * A single parcelable destination that keys the onboarding presenter and UI factories.
 */
package fm.here.ui.features.onboarding

import android.os.Parcelable
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
object OnboardingScreen : Destination(), Parcelable
