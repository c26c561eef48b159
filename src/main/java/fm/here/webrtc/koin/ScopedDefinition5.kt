package fm.here.webrtc.koin

import fm.here.base.koin.InroomScopeDSL

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Creates the scoped instance and reports it to the DSL's onCreated callback.
class ScopedDefinition5 constructor(
    private val definition: Function2<Scope, ParametersHolder, Any>,
    private val dsl: InroomScopeDSL
) : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        val result = definition(scope, params)
        // Runs only after the definition returns; if it throws, onCreated is skipped and the
        // exception propagates.
        dsl.onCreated(result)
        return result
    }
}
