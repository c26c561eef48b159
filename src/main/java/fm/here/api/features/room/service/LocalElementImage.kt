/*
 * Kotlinx-serializable image record with a required url; kind defaults to "image" when omitted.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
data class LocalElementImage(
    val url: String,
    val kind: String = "image",
)
