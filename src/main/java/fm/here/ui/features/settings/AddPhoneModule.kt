/*
 * Registers, in a Koin module, the factories that build the presenter and the UI for
 * AddPhoneScreen. Both are keyed by a TypeQualifier on that screen class, so a lookup by screen
 * type finds them.
 */
package fm.here.ui.features.settings

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.authedScope
import fm.here.base.koin.getAuthedScope
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

internal val AddPhoneModule =
    module {
        // Koin supplies screen, navigator and context as parameters on each request. Only the
        // navigator is passed on; authManager and phoneNumberFormatter are resolved with get()
        // inside the scope returned by getAuthedScope().
        factory<Presenter<*>>(qualifier = TypeQualifier(AddPhoneScreen::class)) { (screen: AddPhoneScreen, navigator: Navigator, context: CircuitContext) ->

            with(getAuthedScope()) {
                AddPhonePresenter(
                    authManager = get(),
                    navigator = navigator,
                    phoneNumberFormatter = get()
                )
            }
        }
        factory<Ui<*>>(qualifier = TypeQualifier(AddPhoneScreen::class)) { (screen: AddPhoneScreen, context: CircuitContext) ->
            with(getAuthedScope()) {
                // AddPhoneUi is a single stateless object, so every request returns the same
                // instance.
                AddPhoneUi
            }
        }
    }
