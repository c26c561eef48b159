/*
 * Declares SettingsScreen as a single parcelable Destination object, so every navigation to it
 * uses one instance.
 */
package fm.here.ui.features.settings

import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
internal object SettingsScreen : Destination()
