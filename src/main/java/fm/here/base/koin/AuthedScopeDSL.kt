/*
 * Wraps Koin's ScopeDSL so each scoped or factory instance goes to onCreated as soon as its
 * definition runs, and the factory of each scoped definition with createdAtStart goes to
 * onEagerInstance.
 */
package fm.here.base.koin

import kotlin.DeprecationLevel
import kotlin.ReplaceWith

import org.koin.core.definition.Definition
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.InstanceFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.koin.dsl.ScopeDSL

class AuthedScopeDSL(
    val scopeDSL: ScopeDSL,
    val onCreated: (createdInstance: Any) -> Unit,
    val onEagerInstance: (instance: InstanceFactory<*>) -> Unit
) {

    /**
     * DeprecationLevel.ERROR makes every call a compile error.
     */
    @Deprecated("Can't use Single in a scope. Use Scoped instead", ReplaceWith("scoped"), DeprecationLevel.ERROR)
    fun <T> single(
        qualifier: Qualifier? = null,
        definition: Definition<T>
    ): KoinDefinition<T> {
        error("Deprecated")
    }

    inline fun <reified T : Any> scoped(
        qualifier: Qualifier? = null,
        createdAtStart: Boolean = false,
        noinline definition: Scope.(ParametersHolder) -> T
    ): KoinDefinition<T> {
        // The wrapper returns the built instance unchanged after reporting it.
        return scopeDSL.scoped(qualifier) { params ->
            definition(this, params).also { onCreated(it) }
        }.also { if (createdAtStart) onEagerInstance(it.factory) }
    }

    inline fun <reified T : Any> factory(
        qualifier: Qualifier? = null,
        noinline definition: Scope.(ParametersHolder) -> T
    ): KoinDefinition<T> {
        // A factory runs on each resolution, so onCreated sees every new instance.
        return scopeDSL.factory(qualifier) { params ->
            definition(this, params).also { onCreated(it) }
        }
    }
}
