package fm.here.core.features.room.koin

import fm.here.base.koin.AuthedScopeDSL
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Runs the definition and hands each created instance to the DSL's onCreated callback.
class AuthedScopedDefinition4<T : Any>(
    private val definition: Definition<T>,
    private val dsl: AuthedScopeDSL,
) : (Scope, ParametersHolder) -> T by { scope, params ->
    definition(scope, params).also(dsl.onCreated)
}
