/*
 * Lists the kinds of emote and maps each to its JSON name through a shared enum serializer.
 */
package fm.here.api.features.emojis.data

import fm.here.api.serializer.EnumSerialNameSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable(with = EmoteType.Serializer::class)
enum class EmoteType {
    @SerialName("custom") Custom,
    @SerialName("sticker") Sticker,
    @SerialName("library") Library,
    Unknown;

    /**
     * Unknown is passed to EnumSerialNameSerializer together with the enum class, and it has no
     * serial name of its own.
     */
    object Serializer : EnumSerialNameSerializer<EmoteType>(EmoteType::class, Unknown)
}
