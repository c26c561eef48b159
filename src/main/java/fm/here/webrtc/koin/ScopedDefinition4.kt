package fm.here.webrtc.koin

import fm.here.base.koin.InroomScopeDSL

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Creates the scoped instance and reports it to the DSL's onCreated callback.
class ScopedDefinition4 constructor(
    private val definition: Function2<Scope, ParametersHolder, Any>,
    private val dsl: InroomScopeDSL
) : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        val result = definition(scope, params)
        // onCreated sees the exact object returned below; a throwing definition never reaches this
        // callback.
        dsl.onCreated(result)
        return result
    }
}
