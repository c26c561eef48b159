/*
 * Registers a Koin module with the presenter and UI factories for the screen that finishes
 * creating a room. Both factories are qualified by the screen's class so lookups keyed by that
 * type find them. The presenter factory takes the screen, navigator and context as call parameters
 * and fetches every other dependency from the authenticated scope.
 */
package fm.here.ui.features.createroom

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.authedScope
import fm.here.base.koin.getAuthedScope
import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

public val FinalizeNewRoomModule: Module = module {
    // Koin destructures these parameters by position, so callers must pass screen, navigator and
    // context in exactly this order.
    factory<Presenter<*>>(TypeQualifier(FinalizeNewRoomScreen::class)) {
            (screen: FinalizeNewRoomScreen, navigator: Navigator, context: CircuitContext) ->
        // Dependencies are resolved from the authenticated scope, not the factory's own scope.
        with(getAuthedScope()) {
            FinalizeNewRoomPresenter(
                analytics = get(),
                chatManager = get(),
                chatRepository = get(),
                deeplinks = get(),
                navigator = navigator,
                resources = get(),
                roomMemberRepository = get(),
                roomRepository = get(),
                screen = screen,
                userProfileRepository = get(),
            )
        }
    }
    factory<Ui<*>>(TypeQualifier(FinalizeNewRoomScreen::class)) {
            (screen: FinalizeNewRoomScreen, context: CircuitContext) ->
        with(getAuthedScope()) {
            // The same UI object is returned for every screen instance.
            FinalizeNewRoomUi
        }
    }
}
