/*
 * Decodes JSON data-channel messages into the right MessageData subtype by inspecting the object
 * before decoding it. selectDeserializer first looks for an `mt` type field and maps its
 * MessageType to a subtype serializer. Only when `mt` is absent does it fall back to guessing from
 * which keys the object carries. The chosen serializer then decodes the whole object. When neither
 * route matches, decoding fails with a SerializationException.
 */
package fm.here.api.serializer

import fm.here.api.features.room.data.MessageData
import fm.here.api.features.room.data.MessageData.BitrateChange
import fm.here.api.features.room.data.MessageData.CursorPosition
import fm.here.api.features.room.data.MessageData.ElementResize
import fm.here.api.features.room.data.MessageData.ElementRotation
import fm.here.api.features.room.data.MessageData.ElementTranslation
import fm.here.api.features.room.data.MessageData.HandPosition
import fm.here.api.features.room.data.MessageData.Particles
import fm.here.api.features.room.data.MessageData.Stroke
import fm.here.api.features.room.data.MessageType
import fm.here.api.features.room.data.MessageType.CameraHand
import fm.here.api.features.room.data.MessageType.Caption
import fm.here.api.features.room.data.MessageType.DrawPoint
import fm.here.api.features.room.data.MessageType.EmitParticles
import fm.here.api.features.room.data.MessageType.MoveCursor
import fm.here.api.features.room.data.MessageType.MoveElement
import fm.here.api.features.room.data.MessageType.PhotoBoothCountdown
import fm.here.api.features.room.data.MessageType.PlayNote
import fm.here.api.features.room.data.MessageType.PlaySoundEffect
import fm.here.api.features.room.data.MessageType.Reaction
import fm.here.api.features.room.data.MessageType.ReactionDirected
import fm.here.api.features.room.data.MessageType.ResizeElement
import fm.here.api.features.room.data.MessageType.RoomEffect
import fm.here.api.features.room.data.MessageType.RotateElement
import fm.here.api.features.room.data.MessageType.SetBitrate
import fm.here.api.features.room.data.MessageType.TextDiff
import fm.here.api.features.room.data.MessageType.Typing
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject

class MessageDataSerializer : JsonContentPolymorphicSerializer<MessageData>(MessageData::class) {

	/**
	 * A missing `mt` key falls to the key-based guess, where checks run in order: an object with
	 * `cx` is a CursorPosition whatever else it has, `x` with `w` is an ElementResize, and `x`
	 * alone is an ElementTranslation. An `mt` that is JSON null is not Kotlin null, so it still
	 * goes to selectTypeDeserializer. jsonObject throws if the element is not an object.
	 */
	override fun selectDeserializer(element: JsonElement) =
		element.jsonObject["mt"]
			?.let(::selectTypeDeserializer)
			?: selectLegacyDeserializer(element.jsonObject)

	/**
	 * What type of message carries these data?
	 * @param type Enum value of the `mt` property.
	 */
	private fun selectTypeDeserializer(type: JsonElement): DeserializationStrategy<MessageData> =
		when (Json.decodeFromJsonElement<MessageType>(type)) {
			// The when is an exhaustive expression over MessageType, so a new enum constant will
			// not compile until it is mapped here.
			MoveElement -> ElementTranslation.serializer()
            ResizeElement -> ElementResize.serializer()
            RotateElement -> ElementRotation.serializer()
			DrawPoint -> Stroke.serializer()
			MoveCursor -> CursorPosition.serializer()
			EmitParticles -> Particles.serializer()
			CameraHand -> HandPosition.serializer()
			// Reaction, TextDiff, RoomEffect and ReactionDirected name both a MessageType constant
			// imported above and a MessageData subtype, so the subtype is written qualified.
			Reaction -> MessageData.Reaction.serializer()
			SetBitrate -> BitrateChange.serializer()
			TextDiff -> MessageData.TextDiff.serializer()
			Typing -> MessageData.TypingStatus.serializer()
			RoomEffect -> MessageData.RoomEffect.serializer()
			PhotoBoothCountdown -> MessageData.PhotoCapture.serializer()
			ReactionDirected -> MessageData.ReactionDirected.serializer()
			// These types, including the Unknown fallback, are all parsed as UnknownMessage, so
			// their payload is not read into a specific subtype.
			PlayNote, Caption, PlaySoundEffect, MessageType.Unknown ->
				MessageData.UnknownMessage.serializer()
		}

	/**
	 * What message type probably encoded these data?
	 * Decided by which keys are present, for messages without an `mt` property.
	 * @param jsonObject Deserialized JSON (many keys).
	 * @throws SerializationException
	 */
	private fun selectLegacyDeserializer(jsonObject: JsonObject): DeserializationStrategy<MessageData> =
		when {
			"cx" in jsonObject -> CursorPosition.serializer()
			"handX" in jsonObject -> HandPosition.serializer()
			"a" in jsonObject -> ElementRotation.serializer()
			"l" in jsonObject -> Stroke.serializer()
			"x" in jsonObject && "w" in jsonObject -> ElementResize.serializer()
			"x" in jsonObject -> ElementTranslation.serializer()
			else -> throw SerializationException("Unexpected Data Channel message: $jsonObject")
		}
}
