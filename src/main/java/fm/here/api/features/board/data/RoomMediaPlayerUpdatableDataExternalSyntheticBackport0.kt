/*
 * Declares an empty class with no fields or behavior.
 */
package fm.here.api.features.board.data

class RoomMediaPlayerUpdatableDataExternalSyntheticBackport0 {
}
