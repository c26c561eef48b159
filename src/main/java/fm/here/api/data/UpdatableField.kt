/*
 * Tells "leave this field alone" apart from "set it", even to null: Ignore carries nothing, while
 * Update carries a value that may be null. Both are serialized through UpdatableFieldSerializer.
 */
package fm.here.api.data

import fm.here.api.serializer.UpdatableFieldSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable(with = UpdatableFieldSerializer::class)
public sealed interface UpdatableField<out T> {

    public companion object {
        // Shared instance, handed out for every type argument
        private val ignore: Ignore<Unit> = Ignore()

        /**
         * The cast only changes the static type, since Ignore holds no value of T.
         */
        @Suppress("unchecked_cast")
        public fun <T> ignore(): UpdatableField<T> = ignore as Ignore<T>

        /**
         * update(null) still gives Update(null), which stays distinct from ignore().
         */
        public fun <T> update(value: T?): UpdatableField<T> = Update(value)

        public class Ignore<out T> : UpdatableField<T> {
            override fun toString(): String = "Ignore"
        }

        public data class Update<out T>(public val value: T?) : UpdatableField<T> {
            override fun toString(): String = "Update($value)"
        }
    }
}
