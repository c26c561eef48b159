/*
 * Registers with Koin how to build the presenter and UI for the focused-artboard overlay, both
 * keyed by the FocusedArtboardOverlay class. Callers pass the screen, navigator and context as
 * parameters, and the presenter's other dependencies come from get() calls made with inroomScope
 * as the receiver.
 */
package fm.here.ui.features.room.focused.artboard

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.inroomScope
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val FocusedArtboardModule = module {
    // Presenter and UI are registered per screen type, keyed by the screen class.
    factory<Presenter<*>>(TypeQualifier(FocusedArtboardOverlay::class)) {
      (screen: FocusedArtboardOverlay, navigator: Navigator, context: CircuitContext) ->
      with(inroomScope) {
        FocusedArtboardPresenter(
          analytics = get(),
          boardElementRepository = get(),
          featureFlags = get(),
          navigator = navigator,
          screen = screen
        )
      }
    }

    factory<Ui<*>>(TypeQualifier(FocusedArtboardOverlay::class)) {
      (screen: FocusedArtboardOverlay, context: CircuitContext) ->
      with(inroomScope) {
        // The same FocusedArtboardUi value is returned on every request.
        FocusedArtboardUi
      }
    }
}
