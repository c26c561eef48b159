/*
 * Registers Koin factories for the group settings presenter and UI, both keyed by a TypeQualifier
 * on GroupSettingsScreen. The presenter takes its services from the authenticated scope and its
 * group id from the screen, while the UI factory returns the single GroupSettingsUi object.
 */
package fm.here.ui.features.groups.settings

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.authedScope
import fm.here.base.koin.getAuthedScope
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val GroupSettingsModule = module {
    // Parameters are destructured by position, so callers must pass screen, navigator and context
    // in exactly this order.
    factory<Presenter<*>>(TypeQualifier(GroupSettingsScreen::class)) { (screen: GroupSettingsScreen, navigator: Navigator, context: CircuitContext) ->
        val scope = getAuthedScope()
        GroupSettingsPresenter(
            analytics = scope.get(),
            chatRepository = scope.get(),
            config = scope.get(),
            deeplinks = scope.get(),
            friendsRepository = scope.get(),
            groupId = screen.groupId,
            groupsRepository = scope.get(),
            navigator = navigator,
            userProfileRepository = scope.get()
        )
    }
    factory<Ui<*>>(TypeQualifier(GroupSettingsScreen::class)) { (screen: GroupSettingsScreen, context: CircuitContext) ->
        with(getAuthedScope()) {
            GroupSettingsUi
        }
    }
}
