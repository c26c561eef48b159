package fm.here.api.features.room.service

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/**
 * Reply of local-auth/turn-credentials. Each entry's urls is one string or an array of them;
 * LocalCallClient checks them.
 */
@Serializable
class LocalIceResponse(
    val iceServers: List<Entry> = emptyList(),
) {
    @Serializable
    class Entry(
        val urls: JsonElement = JsonNull,
        val username: String? = null,
        val credential: String? = null,
    )
}
