/*
 * Lists three room sections, Chat, Notes and Board, that are visible only inside this module.
 */
package fm.here.ui.features.welcome

internal enum class RoomSection { Chat, Notes, Board }
