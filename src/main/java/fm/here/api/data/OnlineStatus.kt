/*
 * Wraps one Status whose serializer reads Online or Offline by name and is given Unknown as its
 * fallback.
 */
package fm.here.api.data

import fm.here.api.serializer.EnumSerialNameSerializer
import kotlinx.serialization.Serializable

@Serializable
public data class OnlineStatus(
    public val status: Status,
) {
    @Serializable(with = Status.Serializer::class)
    public enum class Status {
        Online,
        Offline,

        /**
         * Fallback for values that are not recognised.
         */
        Unknown,
        ;

        public object Serializer : EnumSerialNameSerializer<Status>(Status::class, Unknown)
    }
}
