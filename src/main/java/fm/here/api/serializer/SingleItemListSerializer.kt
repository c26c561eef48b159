package fm.here.api.serializer

import fm.here.api.features.room.data.MessageData
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonTransformingSerializer

/**
 * Parses either a list of [MessageData] or a single item,
 * wrapping a single item in a list.
 */
class SingleItemListSerializer :
	JsonTransformingSerializer<List<MessageData>>(ListSerializer(MessageData.serializer())) {
	
	/**
	 * A bare element becomes a one-item array, so {…} and [{…}] decode alike. Serializing always
	 * writes an array.
	 */
	override fun transformDeserialize(element: JsonElement) =
		if (element !is JsonArray) JsonArray(listOf(element)) else element
}
