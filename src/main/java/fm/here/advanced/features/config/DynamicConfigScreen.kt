/*
 * Navigation destination for the dynamic config screen, allowed in either orientation.
 */
package fm.here.advanced.features.config

import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.Orientation
import kotlinx.parcelize.Parcelize

@Parcelize
object DynamicConfigScreen : Destination(Orientation.PortraitOrLandscape)
