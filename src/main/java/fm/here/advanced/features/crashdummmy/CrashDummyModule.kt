/*
 * Registers Koin factories for the crash-dummy screen, both qualified by CrashDummyScreen: the
 * presenter factory takes screen, navigator and context as parameters but passes on only the
 * navigator, and the UI factory returns the one CrashDummyUi object for any parameters.
 */
package fm.here.advanced.features.crashdummmy

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui

import fm.here.base.koin.getRootScope

import org.koin.core.module.Module
import org.koin.core.qualifier.qualifier
import org.koin.dsl.module

public val CrashDummyModule: Module = module {
  factory<Presenter<*>>(qualifier<CrashDummyScreen>()) {
      (screen: CrashDummyScreen, navigator: Navigator, context: CircuitContext) ->
    getRootScope()
    CrashDummyPresenter(
      navigator = navigator,
    )
  }
  factory<Ui<*>>(qualifier<CrashDummyScreen>()) {
      (screen: CrashDummyScreen, context: CircuitContext) ->
    getRootScope()
    CrashDummyUi
  }
}
