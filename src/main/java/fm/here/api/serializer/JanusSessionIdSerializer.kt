/*
 * Writes a JanusSessionId's unsigned token as a signed Long and reads it back with toULong, so the
 * bit pattern survives the round trip. Tokens too large for a Long are still written, after the
 * value is logged as a warning and an error.
 */
package fm.here.api.serializer

import fm.here.api.features.room.data.JanusSessionId
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import timber.log.Timber

class JanusSessionIdSerializer : KSerializer<JanusSessionId> {
	override val descriptor: SerialDescriptor
		get() = PrimitiveSerialDescriptor("JanusSessionIdSerializer", PrimitiveKind.LONG)

	/**
	 * A negative Long such as -1 decodes to ULong.MAX_VALUE, undoing the reinterpretation done on
	 * write.
	 */
	override fun deserialize(decoder: Decoder): JanusSessionId = JanusSessionId(
		token = decoder.decodeLong().toULong()
	)

	override fun serialize(encoder: Encoder, value: JanusSessionId) {
		// Unsigned values above Long.MAX_VALUE wrap around to negative Longs
		if (value.token.toLong() < 0) {
			log.w("SessionId: ${value.token.toULong()}")
			log.e("SessionId didn't fit in a Long")
		}
		encoder.encodeLong(
			value = value.token.toLong()
		)
	}

	companion object {
		private val log get() = Timber.tag("JanusSessionIdSerializer")
	}
}
