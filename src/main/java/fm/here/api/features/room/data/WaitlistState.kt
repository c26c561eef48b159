/*
 * Lists the states of a waitlist entry, converted to and from text by EnumSerialNameSerializer.
 */
package fm.here.api.features.room.data

import fm.here.api.serializer.EnumSerialNameSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable(WaitlistState.Serializer::class)
enum class WaitlistState {
    Allowed,
    Waiting,
    Unknown,
    ;

    companion object

    /**
     * Unknown is passed to the serializer, just as StatsSource passes UNKNOWN.
     */
    object Serializer : EnumSerialNameSerializer<WaitlistState>(WaitlistState::class, Unknown)
}
