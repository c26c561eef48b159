package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import fm.here.webrtc.data.Jsep
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each instance draws a new random UUID as its transaction id, so even a copy of a request gets a
 * different one.
 */
@Serializable
sealed class JanusRequest(
	@SerialName("janus") private val event: JanusRequestEvent,
	@SerialName("transaction") private val transactionId: TransactionId = TransactionId(UUID.randomUUID().toString())
) {

	/**
	 * Always sent as a MESSAGE event; no transaction id can be passed in.
	 */
	@Serializable
	data class PublisherOffer(
		val body: Body,
		@SerialName("session_id") val sessionId: SessionId,
		@SerialName("handle_id") val handleId: HandleId,
		val jsep: Jsep
	) : JanusRequest(JanusRequestEvent.MESSAGE) {

		@Serializable
		data class Body(
			@SerialName("videocodec") val preferredCodec: String?,
			val bitrate: Int
		) {
			// Serialized with the request but not part of equality, copy or toString.
			val audio: Boolean = true
			val video: Boolean = true
			val data: Boolean = true
			val request: String = "configure"
		}
	}
}
