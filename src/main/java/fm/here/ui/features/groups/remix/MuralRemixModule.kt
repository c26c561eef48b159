/*
 * Tells Koin how to build the presenter and UI for MuralRemixSheet, both keyed by the sheet's
 * TypeQualifier. The presenter factory takes the screen, navigator and context as parameters and
 * resolves its three repositories from the scope that getAuthedScope returns. The UI factory
 * returns the MuralRemixUi object.
 */
package fm.here.ui.features.groups.remix

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import fm.here.core.features.board.BoardElementRepository
import fm.here.core.features.groups.MuralRemixRepository
import fm.here.core.features.profile.UserProfileRepository
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val MuralRemixModule = module {
    // Presenter and UI are both registered under the screen's type qualifier
    factory<Presenter<*>>(TypeQualifier(MuralRemixSheet::class)) { (screen: MuralRemixSheet, navigator: Navigator, context: CircuitContext) ->
        with(getAuthedScope()) {
            // Inside with, get resolves against that scope; navigator and screen come from the
            // factory parameters, and context is not passed on.
            MuralRemixPresenter(
                boardElementRepository = get(BoardElementRepository::class),
                muralRemixRepository = get(MuralRemixRepository::class),
                navigator = navigator,
                screen = screen,
                userProfileRepository = get(UserProfileRepository::class),
            )
        }
    }

    factory<Ui<*>>(TypeQualifier(MuralRemixSheet::class)) { (screen: MuralRemixSheet, context: CircuitContext) ->
        getAuthedScope()
        MuralRemixUi
    }
}
