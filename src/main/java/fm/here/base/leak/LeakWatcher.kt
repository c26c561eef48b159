package fm.here.base.leak

/** Watch objects and report when they leak due to a missing GC. */
interface LeakWatcher {
    /** Start watching an object for leakage. The object should generally be destroyed externally! */
    fun watch(instance: Any, description: String)

    /** Creates a deferred set of watchers. */
    fun createDeferred(): Deferred

    /** A deferred set of watchers. */
    interface Deferred {
        /** Is there anything to watch yet? */
        fun isEmpty(): Boolean

        /** Adds an instance to watch. */
        fun add(instance: Any)

        /** Starts watching the added instances for leaks. */
        fun watch(description: String)
    }

    /**
     * NOOP holds no references, so instances passed to it are never retained or reported.
     */
    companion object {
        /** A LeakWatcher that does nothing. */
        val NOOP = object : LeakWatcher {
            override fun watch(instance: Any, description: String) {}
            override fun createDeferred() = object : Deferred {
                // Always reports empty, so callers can skip building or watching a deferred set.
                override fun isEmpty() = true
                override fun add(instance: Any) {}
                override fun watch(description: String) {}
            }
        }
    }
}
