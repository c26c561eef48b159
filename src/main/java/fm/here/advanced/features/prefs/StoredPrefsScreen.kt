/*
 * Declares the parcelable navigation destination for the stored prefs screen, allowing either
 * orientation.
 */
package fm.here.advanced.features.prefs

import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.Orientation

import kotlinx.parcelize.Parcelize

@Parcelize
object StoredPrefsScreen : Destination(Orientation.PortraitOrLandscape)
