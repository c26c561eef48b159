/*
 * Typing states, bound through the nested Serializer object to a shared enum serializer that is
 * also handed Unknown.
 */
package fm.here.api.features.chat.data

import fm.here.api.serializer.EnumSerialNameSerializer
import kotlinx.serialization.Serializable

@Serializable(with = TypingStatus.Serializer::class)
enum class TypingStatus {
    Active,
    Finished,
    Unknown;

    object Serializer : EnumSerialNameSerializer<TypingStatus>(TypingStatus::class, Unknown)
}
