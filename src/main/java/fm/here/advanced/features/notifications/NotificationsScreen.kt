/*
 * Declares the parcelable notifications destination, which can be shown in portrait or landscape.
 */
package fm.here.advanced.features.notifications

import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.Orientation
import kotlinx.parcelize.Parcelize

@Parcelize
object NotificationsScreen : Destination(Orientation.PortraitOrLandscape)
