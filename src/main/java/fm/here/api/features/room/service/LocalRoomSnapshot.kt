/*
 * Groups a room summary with member, message and element lists, a hasMore value and an optional
 * background that defaults to null.
 */
package fm.here.api.features.room.service

data class LocalRoomSnapshot(
    val room: LocalRoomSummary,
    val members: List<LocalSnapshotMember>,
    val messages: List<LocalSnapshotMessage>,
    val elements: List<LocalSnapshotElement>,
    val hasMore: LocalSnapshotHasMore,
    val background: LocalRoomBackground? = null,
)
