package fm.here.ui.features.profile

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui

import fm.here.base.koin.getAuthedScope

import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

// Presenter and UI factories are keyed by the screen type.
val EditProfileModule = module {
  // Koin parameters are destructured by position, so callers must pass screen, navigator and
  // context in this order.
  factory<Presenter<*>>(TypeQualifier(EditProfileSheet::class)) { (screen: EditProfileSheet, navigator: Navigator, context: CircuitContext) ->
    EditProfilePresenter(
      navigator,
      getAuthedScope().get(),
    )
  }

  // This factory expects only screen and context, in that order.
  factory<Ui<*>>(TypeQualifier(EditProfileSheet::class)) { (screen: EditProfileSheet, context: CircuitContext) ->
    // The authed scope is resolved, though the UI takes nothing from it.
    getAuthedScope()
    EditProfileUi
  }
}
