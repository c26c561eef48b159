/*
 * Stores an AppVersion as a single string, written with toString() and read back with the
 * companion's toAppVersion() parser. The two must stay inverse for a value to survive a round
 * trip.
 */
package fm.here.api.serializer

import fm.here.base.data.AppVersion
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class AppVersionSerializer : KSerializer<AppVersion> {
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("AppVersionSerializer", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): AppVersion =
        with(AppVersion) { decoder.decodeString().toAppVersion() }

    override fun serialize(encoder: Encoder, value: AppVersion) {
        encoder.encodeString(value.toString())
    }
}
