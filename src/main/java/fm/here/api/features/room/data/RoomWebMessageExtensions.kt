/*
 * Converts RoomWebMessage to and from JSON using one shared, lazily created Json configuration.
 */
package fm.here.api.features.room.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.encodeToString
import kotlinx.serialization.decodeFromString

private val json by lazy {
    Json {
        encodeDefaults = true
        // Extra keys in incoming JSON are skipped instead of making decoding fail.
        ignoreUnknownKeys = true
        isLenient = true
    }
}

fun RoomWebMessage.toJsonString(): String = json.encodeToString<RoomWebMessage>(this)

fun String.toRoomWebMessage(): RoomWebMessage = json.decodeFromString<RoomWebMessage>(this)
