/*
 * A parcelable, single-instance destination for the logcat screen that allows portrait or
 * landscape.
 */
package fm.here.advanced.features.logcat

import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.Orientation
import kotlinx.parcelize.Parcelize

@Parcelize
object LogcatScreen : Destination(Orientation.PortraitOrLandscape)
