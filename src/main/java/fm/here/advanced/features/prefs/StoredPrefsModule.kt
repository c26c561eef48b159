/*
 * Registers Koin factories that build the presenter and UI for StoredPrefsScreen, each keyed by a
 * TypeQualifier on the screen class.
 */
package fm.here.advanced.features.prefs

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui

import fm.here.base.koin.getRootScope

import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val StoredPrefsModule = module {
  // The presenter gets the navigator and the core prefs store resolved from the root scope.
  factory<Presenter<*>>(TypeQualifier(StoredPrefsScreen::class)) { (screen: StoredPrefsScreen, navigator: Navigator, context: CircuitContext) ->
    StoredPrefsPresenter(
      navigator,
      getRootScope().get<fm.here.core.prefs.StoredPrefs>(),
    )
  }

  factory<Ui<*>>(TypeQualifier(StoredPrefsScreen::class)) { (screen: StoredPrefsScreen, context: CircuitContext) ->
    getRootScope()
    StoredPrefsUi
  }
}
