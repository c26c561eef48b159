/*
 * Three picker states, ordered Short, Half, Tall.
 */
package fm.here.ui.features.chats.skin

enum class PickerState {
    Short,
    Half,
    Tall,
}
