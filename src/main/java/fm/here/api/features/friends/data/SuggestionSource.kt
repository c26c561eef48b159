/*
 * Lists the kinds of reason a friend suggestion can carry, and encodes and decodes them through
 * EnumSerialNameSerializer rather than the default enum serializer.
 */
package fm.here.api.features.friends.data

import fm.here.api.serializer.EnumSerialNameSerializer
import kotlinx.serialization.Serializable

@Serializable(with = SuggestionSource.Serializer::class)
enum class SuggestionSource {
    CommonRoom,
    ContactBook,
    DomainName,
    MutualFriend,
    Unknown,
    ;

    /**
     * The annotation on the enum points here, so the reasons list in SuggestedFriend uses this
     * object, which gives the shared serializer the enum class and Unknown.
     */
    object Serializer : EnumSerialNameSerializer<SuggestionSource>(
        SuggestionSource::class,
        Unknown,
    )
}
