/*
 * Serializable upload result with a storage path and an optional URL.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
class LocalStorageUploadResponse(
    val path: String,
    val url: String? = null,
)
