/*
 * Kotlinx-serializable file record: name is required, while extension and url default to null when
 * absent.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
data class LocalElementFile(
    val name: String,
    val extension: String? = null,
    val url: String? = null,
)
