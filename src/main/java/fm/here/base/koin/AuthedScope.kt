/*
 * Opens, tracks and closes one Koin scope named by a fixed qualifier. Instances built through the
 * wrapped DSL are added to a shared LeakWatcher deferred unless they are Kotlin object singletons,
 * and scoped definitions marked createdAtStart are queued for eager creation. Call order:
 * createAuthedScope first, then createAuthedEagerInstances, and closeAuthedScope last.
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

/**
 * Kept across repeated open/close cycles and built on first use from the root scope's LeakWatcher.
 */
private lateinit var deferred: LeakWatcher.Deferred

fun KoinApplication.createAuthedScope(): Scope {
    if (::deferred.isInitialized) {
        // When the scope is reopened, the deferred must hold nothing, or check throws
        // IllegalStateException.
        check(deferred.isEmpty())
    } else {
        deferred = koin.scopeRegistry.rootScope.get<LeakWatcher>().createDeferred()
    }
    return koin.createScope(AUTHED_SCOPE_ID.value, AUTHED_SCOPE_ID).also {
        deferred.add(it)
    }
}

suspend fun KoinApplication.closeAuthedScope() {
    val scope = koin.getAuthedScope()
    // Read before close so it can still be resolved; the !! requires this CoroutineScope's context
    // to carry a Job.
    val coroutineJob = scope.get<CoroutineScope>().coroutineContext[Job]!!

    scope.close()
    deferred.watch("Koin authed scope")
    // Cancelling runs after close and watch; cancelAndJoin suspends until the job and its children
    // finish.
    coroutineJob.cancelAndJoin()
}

/**
 * This method creates eager instances of all authed scope instances marked as `createdAtStart = true`.
 */
fun KoinApplication.createAuthedEagerInstances() {
    val instanceContext = InstanceContext(koin.logger, koin.getAuthedScope())
    // Iterate this way to avoid ConcurrentModificationException in rare cases
    var index = 0
    // Size is read again on each pass, so factories appended during get are also created.
    while (index < eagerInstances.size) {
        eagerInstances[index].get(instanceContext)
        index++
    }
}

fun Module.authedScope(scopeSet: AuthedScopeDSL.() -> Unit) {
    scope(AUTHED_SCOPE_ID) { scopeSet(AuthedScopeDSL(this, ::onCreated, ::onEagerInstance)) }
}

fun Scope.getAuthedScope(): Scope = getKoin().getAuthedScope()

fun getAuthedScope(): Scope = GlobalContext.get().getAuthedScope()

fun getAuthedScopeOrNull(): Scope? = GlobalContext.get().getAuthedScopeOrNull()

private fun Koin.getAuthedScope(): Scope = getScope(AUTHED_SCOPE_ID.value)

private fun Koin.getAuthedScopeOrNull(): Scope? = getScopeOrNull(AUTHED_SCOPE_ID.value)

private fun onCreated(instance: Any) {
    // Kotlin object singletons are not added to the deferred.
    if (!instance.isSingleton) deferred.add(instance)
}

private fun onEagerInstance(instance: InstanceFactory<*>) {
    eagerInstances.add(instance)
}

// An object is a singleton when its class exposes an INSTANCE field holding that same object
val Any.isSingleton: Boolean
    get() = javaClass.fields
        .find { it.name == "INSTANCE" }
        ?.also {
            it.isAccessible = true
        }.let {
            // With no public INSTANCE field, null === this yields false.
            it?.get(null) === this
        }

/**
 * Scope id and qualifier of the authed scope.
 */
private val AUTHED_SCOPE_ID = named("_authed_")

/**
 * Filled while modules declare authed definitions and never cleared here, so it carries over every
 * scope cycle.
 */
private val eagerInstances = mutableListOf<InstanceFactory<*>>()
