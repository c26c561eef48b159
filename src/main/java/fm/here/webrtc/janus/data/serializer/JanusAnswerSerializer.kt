/*
 * Chooses the concrete JanusAnswer deserializer by looking at the JSON object's content before
 * decoding it. The "janus" field is decoded as a JanusAnswerEvent, and the primitive "UNKNOWN" is
 * used in its place when the key is absent. Most events map straight to one answer type, while
 * SUCCESS is split further by which keys the object holds.
 */
package fm.here.webrtc.janus.data.serializer

import fm.here.webrtc.janus.data.JanusAnswer
import fm.here.webrtc.janus.data.JanusAnswerEvent
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

internal class JanusAnswerSerializer : JsonContentPolymorphicSerializer<JanusAnswer>(JanusAnswer::class) {
	override fun selectDeserializer(element: JsonElement): DeserializationStrategy<JanusAnswer> =
		when (Json.decodeFromJsonElement(JanusAnswerEvent.serializer(), element.jsonObject.getOrDefault("janus", JsonPrimitive("UNKNOWN")))) {
			JanusAnswerEvent.EVENT -> JanusAnswer.EventAnswer.serializer()
			JanusAnswerEvent.ERROR -> JanusAnswer.ErrorAnswer.serializer()
			JanusAnswerEvent.ACK -> JanusAnswer.KeepAliveAnswer.serializer()
			// Order matters: an object with both data and session_id becomes AttachAnswer, data
			// alone gives CreateAnswer, and plugindata alone gives EventAnswer; for example,
			// {"janus":"success","data":{}} decodes as CreateAnswer.
			JanusAnswerEvent.SUCCESS -> when {
				"data" in element.jsonObject && "session_id" in element.jsonObject -> JanusAnswer.AttachAnswer.serializer()
				"data" in element.jsonObject -> JanusAnswer.CreateAnswer.serializer()
				"plugindata" in element.jsonObject -> JanusAnswer.EventAnswer.serializer()
				else -> JanusAnswer.UnknownAnswer.serializer()
			}
			JanusAnswerEvent.DETACHED -> JanusAnswer.DetachAnswer.serializer()
			JanusAnswerEvent.MEDIA -> JanusAnswer.MediaAnswer.serializer()
			JanusAnswerEvent.WEBRTCUP -> JanusAnswer.WebRtcUpAnswer.serializer()
			JanusAnswerEvent.HANGUP -> JanusAnswer.HangupAnswer.serializer()
			JanusAnswerEvent.UNKNOWN -> JanusAnswer.UnknownAnswer.serializer()
		}
}
