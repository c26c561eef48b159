/*
 * Picks the RoomWebMessage subtype for an incoming JSON object from its `event` field, decoded as
 * a RoomWebMessage.Event. That subtype's serializer then reads the whole object, `event` included.
 */
package fm.here.api.serializer

import fm.here.api.features.room.data.RoomWebMessage
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject

class RoomWebViewMessageSerializer :
	JsonContentPolymorphicSerializer<RoomWebMessage>(
		baseClass = RoomWebMessage::class,
	) {

	/**
	 * getValue throws NoSuchElementException when `event` is missing, and jsonObject throws when
	 * the element is not an object. Such input therefore fails rather than falling back to
	 * UnknownMessage.
	 */
	override fun selectDeserializer(element: JsonElement): DeserializationStrategy<RoomWebMessage> =
		when (Json.decodeFromJsonElement<RoomWebMessage.Event>(element.jsonObject.getValue("event"))) {
			RoomWebMessage.Event.DATA_UPDATED -> RoomWebMessage.DataUpdatedMessage.serializer()
			RoomWebMessage.Event.UPDATE_DATA -> RoomWebMessage.UpdateDataMessage.serializer()
			RoomWebMessage.Event.INIT -> RoomWebMessage.InitMessage.serializer()
			RoomWebMessage.Event.READY -> RoomWebMessage.ReadyMessage.serializer()
			RoomWebMessage.Event.INITIAL_DELIVERY -> RoomWebMessage.InitialDelivery.serializer()
			RoomWebMessage.Event.SET_VOLUME -> RoomWebMessage.SetVolumeMessage.serializer()
			RoomWebMessage.Event.UNKNOWN -> RoomWebMessage.UnknownMessage.serializer()
		}
}
