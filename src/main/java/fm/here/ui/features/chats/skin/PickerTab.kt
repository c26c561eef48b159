/*
 * Six picker tabs; declaration order sets their ordinals.
 */
package fm.here.ui.features.chats.skin

enum class PickerTab {
    Skins,
    Backgrounds,
    Decorators,
    Particles,
    Frames,
    Fonts,
}
