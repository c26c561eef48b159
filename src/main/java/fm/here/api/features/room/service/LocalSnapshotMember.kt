/*
 * Serializable member record where only id is required; name, role, both viewing flags and
 * avatarUrl default to null when absent during decoding.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
data class LocalSnapshotMember(
    val id: String,
    val name: String? = null,
    val role: String? = null,
    val isViewingOnMobile: Boolean? = null,
    val isViewingOnWeb: Boolean? = null,
    val avatarUrl: String? = null,
)
