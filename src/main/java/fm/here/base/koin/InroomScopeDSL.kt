/*
 * Wraps Koin's ScopeDSL so that in-room definitions report every instance they create and can
 * queue themselves for eager creation. scoped and factory both wrap the caller's lambda to call
 * onCreated, build a BeanDefinition bound to the scope qualifier, and index its instance factory
 * under the primary type. single is a compile-time error.
 */
package fm.here.base.koin

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.InstanceFactory
import org.koin.core.instance.ScopedInstanceFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.koin.dsl.ScopeDSL

class InroomScopeDSL(
    val scopeDSL: ScopeDSL,
    val onCreated: (Any) -> Unit,
    val onEagerInstance: (InstanceFactory<*>) -> Unit
) {
    @Deprecated("Can't use Single in a scope. Use Scoped instead", ReplaceWith("scoped"), DeprecationLevel.ERROR)
    fun <T> single(
        qualifier: Qualifier? = null,
        definition: (Scope, ParametersHolder) -> T
    ): KoinDefinition<T> = error("Deprecated")

    inline fun <reified T : Any> scoped(
        qualifier: Qualifier? = null,
        createdAtStart: Boolean = false,
        noinline definition: Scope.(ParametersHolder) -> T
    ): KoinDefinition<T> {
        // Wraps the definition so every created instance is reported
        val d: (Scope, ParametersHolder) -> T = { scope, parametersHolder ->
            definition(scope, parametersHolder).also {
                // Runs before Koin receives the instance, so the instance is reported whether or
                // not the caller keeps it.
                onCreated(it)
            }
        }
        // The empty list means no secondary types are bound, so only T's class can resolve this
        // definition.
        val def = BeanDefinition(
            scopeDSL.scopeQualifier,
            T::class,
            qualifier,
            d,
            Kind.Scoped,
            emptyList()
        )
        val f = ScopedInstanceFactory(def)
        scopeDSL.module.indexPrimaryType(f)
        return KoinDefinition(scopeDSL.module, f).also {
            // createdAtStart is not passed to Koin. The factory is queued instead, and
            // createInroomEagerInstances resolves it against the in-room scope.
            if (createdAtStart) {
                onEagerInstance(it.factory)
            }
        }
    }

    inline fun <reified T : Any> factory(
        qualifier: Qualifier? = null,
        noinline definition: Scope.(ParametersHolder) -> T
    ): KoinDefinition<T> {
        // Same wrapping as in scoped. With Kind.Factory every resolution runs d, so each new
        // instance is reported.
        val d: (Scope, ParametersHolder) -> T = { scope, parametersHolder ->
            definition(scope, parametersHolder).also {
                onCreated(it)
            }
        }
        val def = BeanDefinition(
            scopeDSL.scopeQualifier,
            T::class,
            qualifier,
            d,
            Kind.Factory,
            emptyList()
        )
        val f = FactoryInstanceFactory(def)
        scopeDSL.module.indexPrimaryType(f)
        return KoinDefinition(scopeDSL.module, f)
    }
}
