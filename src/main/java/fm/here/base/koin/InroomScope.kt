/*
 * Manages one Koin scope for the in-room lifetime: it creates the scope, builds its eager
 * definitions, closes it and passes what it produced to a LeakWatcher. Definitions declared
 * through inroomScope report each created instance through onCreated and each eager factory
 * through onEagerInstance, and both feed file-level state. Calls are expected in the order
 * createInroomScope, createInroomEagerInstances, then closeInroomScope.
 */
package fm.here.base.koin

import fm.here.base.leak.LeakWatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.context.GlobalContext
import org.koin.core.instance.InstanceContext
import org.koin.core.instance.InstanceFactory
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

// Collects non-singleton instances of the inroom scope so they can be watched for leaks after closing
private lateinit var deferred: LeakWatcher.Deferred
private val INROOM_SCOPE_ID = named("_inroom_")
private val eagerInstances = mutableListOf<InstanceFactory<*>>()

private fun onCreated(instance: Any) {
    if (!instance.isSingleton) {
        deferred.add(instance)
    }
}

fun KoinApplication.createInroomScope(): Scope {
    // The first call gets the LeakWatcher from Koin. Later calls reuse the same deferred and throw
    // IllegalStateException if it is not empty.
    if (::deferred.isInitialized) {
        check(deferred.isEmpty())
    } else {
        deferred = koin.get<LeakWatcher>().createDeferred()
    }
    // The qualifier's value doubles as the scope id that getInroomScope looks up.
    val s = koin.createScope(INROOM_SCOPE_ID.value, INROOM_SCOPE_ID)
    // The scope object itself is watched along with its instances.
    deferred.add(s)
    return s
}

suspend fun KoinApplication.closeInroomScope() {
    koin.getInroomScope().let { scope ->
        val job = scope.get<CoroutineScope>().coroutineContext[Job]!!
        scope.close()
        deferred.watch("Koin inroom scope")
        job.cancelAndJoin()
    }
}

fun KoinApplication.createInroomEagerInstances() {
    val scopeInstance = InstanceContext(koin.logger, koin.getInroomScope())
    // eagerInstances is never cleared, so every registered factory is resolved against whichever
    // scope is current.
    for (index in eagerInstances.indices) {
        eagerInstances[index].get(scopeInstance)
    }
}

fun Module.inroomScope(scopeSet: InroomScopeDSL.() -> Unit) {
    // The module's scope block gets a DSL wired to this file's two callbacks.
    scope(INROOM_SCOPE_ID) { scopeSet(InroomScopeDSL(this, ::onCreated, ::onEagerInstance)) }
}

fun Scope.getInroomScope() = getKoin().getInroomScope()
fun getInroomScope() = GlobalContext.get().getInroomScope()
fun getInroomScopeOrNull() = GlobalContext.get().getInroomScopeOrNull()
private fun Koin.getInroomScope() = getScope(INROOM_SCOPE_ID.value)
private fun Koin.getInroomScopeOrNull() = getScopeOrNull(INROOM_SCOPE_ID.value)

private fun onEagerInstance(factory: InstanceFactory<*>) {
    eagerInstances.add(factory)
}
