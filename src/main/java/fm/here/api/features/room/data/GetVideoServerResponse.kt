/*
 * Serializable response carrying a single server string, stored under the field name server.
 */
package fm.here.api.features.room.data

import kotlinx.serialization.Serializable

@Serializable
public data class GetVideoServerResponse(
    val server: String
)
