/*
 * Registers Koin factories that Circuit looks up by the EnvironmentScreen qualifier. One builds a
 * new EnvironmentPresenter per request from root-scope dependencies plus the given navigator, and
 * the other returns the shared EnvironmentUi object.
 */
package fm.here.advanced.features.config

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getRootScope
import org.koin.core.qualifier.qualifier
import org.koin.dsl.module

val EnvironmentModule = module {
  // Parameters are destructured by position, so callers must pass screen, navigator and context in
  // this order.
  factory<Presenter<*>>(qualifier<EnvironmentScreen>()) { (screen: EnvironmentScreen, navigator: Navigator, circuitContext: CircuitContext) ->
    val rootScope = getRootScope()
    EnvironmentPresenter(
      context = rootScope.get(),
      environmentConfigs = rootScope.get(),
      environmentIds = rootScope.get(),
      navigator = navigator,
      storedPrefs = rootScope.get(),
    )
  }

  factory<Ui<*>>(qualifier<EnvironmentScreen>()) { (screen: EnvironmentScreen, circuitContext: CircuitContext) ->
    getRootScope()
    EnvironmentUi
  }
}
