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

    companion object {
        /**
         * Returns the same object the class annotation names, so both lookups share one
         * serializer.
         */
        fun serializer(): KSerializer<WaitlistState> = Serializer
    }

    object Serializer : EnumSerialNameSerializer<WaitlistState>(WaitlistState::class, Unknown)
}
