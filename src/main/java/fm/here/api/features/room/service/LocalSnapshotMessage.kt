/*
 * Carries one chat message as a kotlinx.serialization data class; every field except id has a
 * default, so payloads that omit fields still decode.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

/**
 * When textTruncated or reactions are absent, the message decodes as untruncated with an empty
 * reaction list, not null.
 */
@Serializable
data class LocalSnapshotMessage(
    val id: String,
    val creatorId: String? = null,
    val authorName: String? = null,
    val type: String? = null,
    val text: String? = null,
    val createdAtMs: Long? = null,
    val textTruncated: Boolean = false,
    val authorAvatarUrl: String? = null,
    val imageUrl: String? = null,
    val style: LocalMessageStyle? = null,
    val reactions: List<LocalSnapshotReaction> = emptyList(),
)
