package fm.here.core.features.profile.koin

import fm.here.base.koin.AuthedScopeDSL
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** Runs the scoped definition and notifies the DSL of the created instance. */
class ScopedDefinitionWrapper1(
  private val definition: Definition<Any>,
  private val dsl: AuthedScopeDSL
) : (Scope, ParametersHolder) -> Any {
  override fun invoke(scope: Scope, params: ParametersHolder): Any {
    // The DSL is notified only after the definition returns, so it receives every created
    // instance.
    val instance = definition(scope, params)
    dsl.onCreated(instance)
    return instance
  }
}
