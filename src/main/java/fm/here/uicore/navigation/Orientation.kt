/*
 * Lists the orientation policies a screen can request: landscape only on tablets, or either
 * orientation.
 */
package fm.here.uicore.navigation

enum class Orientation {
    LandscapeOnTabletsOnly,
    PortraitOrLandscape
}
