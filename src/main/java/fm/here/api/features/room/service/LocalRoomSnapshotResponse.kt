/*
 * Bundles a room's summary, members, messages, elements, paging flags and optional background into
 * one serializable snapshot response.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

/**
 * Since background has a default, decoding accepts input without it, and default Json settings
 * omit a null background when encoding.
 */
@Serializable
class LocalRoomSnapshotResponse(
    val success: Boolean,
    val room: LocalRoomSummary,
    val members: List<LocalSnapshotMember>,
    val messages: List<LocalSnapshotMessage>,
    val elements: List<LocalSnapshotElement>,
    val hasMore: LocalSnapshotHasMore,
    /** 배경 객체. */
    val background: LocalRoomBackground? = null,
)
