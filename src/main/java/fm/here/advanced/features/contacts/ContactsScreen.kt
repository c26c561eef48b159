/*
 * Navigation destination for the contacts screen, usable in either orientation.
 */
package fm.here.advanced.features.contacts

import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.Orientation
import kotlinx.parcelize.Parcelize

@Parcelize
object ContactsScreen : Destination(Orientation.PortraitOrLandscape)
