/*
 * Serializable holder of three required Boolean flags, one each for members, messages and
 * elements.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
data class LocalSnapshotHasMore(
    val members: Boolean,
    val messages: Boolean,
    val elements: Boolean,
)
