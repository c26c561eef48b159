/*
 * Lists the media kinds a stats entry can come from, and converts them to and from text with
 * EnumSerialNameSerializer.
 */
package fm.here.api.features.room.data

import fm.here.api.serializer.EnumSerialNameSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable(StatsSource.Serializer::class)
enum class StatsSource {
    VIDEO,
    AUDIO,
    SCREENSHARE,
    SCREENSHARE_AUDIO,
    UNKNOWN,
    ;

    companion object

    /**
     * UNKNOWN is passed to the serializer together with the enum class.
     */
    object Serializer : EnumSerialNameSerializer<StatsSource>(StatsSource::class, UNKNOWN)
}
