/*
 * Wraps a Koin definition as a function so that each instance it builds is passed to
 * dsl.onCreated.
 */
package fm.here.core.features.profile.koin

import fm.here.base.koin.AuthedScopeDSL
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ScopedDefinitionWrapper2(
  private val definition: Definition<Any>,
  private val dsl: AuthedScopeDSL
) : (Scope, ParametersHolder) -> Any {
  override fun invoke(scope: Scope, params: ParametersHolder): Any {
    val instance = definition(scope, params)
    // A definition that throws never reaches onCreated.
    dsl.onCreated(instance)
    return instance
  }
}
