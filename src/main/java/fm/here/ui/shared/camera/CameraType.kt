/*
 * Defines exactly two camera choices, Back and Front, as enum constants.
 */
package fm.here.ui.shared.camera

enum class CameraType {
    Back,
    Front,
}
