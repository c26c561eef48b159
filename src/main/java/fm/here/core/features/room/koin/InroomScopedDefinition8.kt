package fm.here.core.features.room.koin

import fm.here.base.koin.InroomScopeDSL
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Runs the definition and hands each created instance to the DSL's onCreated callback.
class InroomScopedDefinition8<T : Any>(
    private val definition: Definition<T>,
    private val dsl: InroomScopeDSL,
) : (Scope, ParametersHolder) -> T by { scope, params ->
    definition(scope, params).also(dsl.onCreated)
}
