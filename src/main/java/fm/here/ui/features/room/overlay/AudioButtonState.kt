/*
 * States of the microphone button; Disabled greys out and disables it.
 */
package fm.here.ui.features.room.overlay

sealed interface AudioButtonState {
    data object Disabled : AudioButtonState
    data object On : AudioButtonState
    data object Off : AudioButtonState
}
