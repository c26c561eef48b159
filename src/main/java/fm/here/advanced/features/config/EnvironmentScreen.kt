/*
 * Parcelable navigation destination for this screen, allowing portrait or landscape orientation.
 */
package fm.here.advanced.features.config

import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.Orientation
import kotlinx.parcelize.Parcelize

@Parcelize
object EnvironmentScreen : Destination(
  orientation = Orientation.PortraitOrLandscape,
)
