/*
 * Serializable wrapper carrying one video server string as decoded response data.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
data class LocalVideoServerResponse(
        val server: String
)
