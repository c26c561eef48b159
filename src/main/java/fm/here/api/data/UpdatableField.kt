package fm.here.api.data

import fm.here.api.serializer.UpdatableFieldSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable(with = UpdatableFieldSerializer::class)
public sealed interface UpdatableField<out T : Any> {

    public companion object {
        // Shared instance, handed out for every type argument
        private val ignore: Ignore<Unit> = Ignore()

        /**
         * Ignore holds no value of T, so after erasure the one shared instance can stand for every
         * T.
         */
        @Suppress("unchecked_cast")
        public fun <T : Any> ignore(): UpdatableField<T> = ignore as Ignore<T>

        public fun <T : Any> update(value: T?): UpdatableField<T> = Update(value)

        public fun <T : Any> serializer(
            typeSerial0: KSerializer<T>
        ): KSerializer<UpdatableField<T>> =
            UpdatableFieldSerializer(typeSerial0)

        /**
         * Equality here is by identity; instances from ignore() are all the same object.
         */
        public class Ignore<out T : Any> : UpdatableField<T> {
            override fun toString(): String = "Ignore"
        }

        /**
         * Update(null) is a case of its own, distinct from Ignore.
         */
        public data class Update<out T : Any>(public val value: T?) : UpdatableField<T> {
            override fun toString(): String = "Update($value)"
        }
    }
}
