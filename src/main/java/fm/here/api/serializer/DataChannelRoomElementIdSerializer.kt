/*
 * Writes a BoardElementId token with an "element-" prefix (abc becomes element-abc) and strips
 * that prefix when reading.
 */
package fm.here.api.serializer

import fm.here.api.data.BoardElementId

internal class DataChannelRoomElementIdSerializer : StringIdSerializer<BoardElementId>(
    descriptorName = "DataChannelRoomElementIdSerializer",
    stringToId = { BoardElementId(it.removePrefix("element-")) },
    idToString = { "element-${it.token}" }
)
