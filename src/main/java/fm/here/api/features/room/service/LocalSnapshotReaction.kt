/*
 * Serializable reaction entry whose imageUrl is transient: never encoded, and null after decoding.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class LocalSnapshotReaction(
    val creator: String,
    val creatorName: String? = null,
    val reaction: String? = null,
    val customReaction: String? = null,
    @Transient val imageUrl: String? = null,
)
