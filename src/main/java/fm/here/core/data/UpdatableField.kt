package fm.here.core.data

sealed interface UpdatableField<out T> {
    val isIgnored: Boolean get() = this is Ignore

    val isUpdated: Boolean get() = this is Update

    companion object {
        // A single shared instance serves every type argument.
        private val ignore = Ignore

        /**
         * Ignore holds no value of T, so the one object stands for every T.
         */
        fun <T> ignore(): UpdatableField<T> = ignore

        fun <T> update(value: T): UpdatableField<T> = Update(value)

        /** Updates the field only if this [newValue] is not `null` and is not the same as [oldValue]. */
        fun <T> updateOrIgnore(newValue: T?, oldValue: T?): UpdatableField<T> {
            // Null and unchanged values both give ignore, e.g. (5, 5) ignores while (6, 5)
            // updates.
            return if (newValue != null && newValue != oldValue) update(newValue) else ignore()
        }
    }

    object Ignore : UpdatableField<Nothing> {
        override fun toString() = "Ignore"
    }

    data class Update<T>(val value: T) : UpdatableField<T> {
        override fun toString() = "Update($value)"
    }
}
