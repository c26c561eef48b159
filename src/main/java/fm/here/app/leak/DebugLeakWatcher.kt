/*
 * Hands objects to LeakCanary's object watcher, either at once or later through a Deferred batch.
 * A Deferred holds its instances only weakly, so it keeps nothing alive. Its watch reports each
 * instance that is still reachable under one description, then empties the batch.
 */
package fm.here.app.leak

import fm.here.base.leak.LeakWatcher
import leakcanary.AppWatcher
import java.lang.ref.WeakReference

internal class DebugLeakWatcher : LeakWatcher {

    override fun watch(instance: Any, description: String) {
        AppWatcher.objectWatcher.expectWeaklyReachable(instance, description)
    }

    override fun createDeferred(): DebugDeferred = DebugDeferred()

    internal inner class DebugDeferred : LeakWatcher.Deferred {
        private val weakReferences = mutableListOf<WeakReference<Any>>()

        override fun isEmpty(): Boolean = weakReferences.isEmpty()

        override fun add(instance: Any) {
            weakReferences.add(WeakReference(instance))
            // Periodically drop references that have already been collected
            if (weakReferences.size % 10 == 0) {
                // Pruning runs only when the size after an add is a multiple of ten, e.g. at 10,
                // 20 or 30 entries.
                weakReferences.removeIf { it.get() == null }
            }
        }

        override fun watch(description: String) {
            weakReferences.asSequence()
                .mapNotNull { it.get() }
                .forEach { this@DebugLeakWatcher.watch(it, description) }
            // Clearing makes the batch reusable and stops the same instance from being reported on
            // a second watch.
            weakReferences.clear()
        }
    }
}
