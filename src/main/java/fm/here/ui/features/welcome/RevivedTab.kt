/*
 * Lists four tabs as enum constants; their declaration order sets the ordinals, from Rooms at 0 to
 * Profile at 3.
 */
package fm.here.ui.features.welcome

enum class RevivedTab {
    Rooms, Chats, Friends, Profile,
}
