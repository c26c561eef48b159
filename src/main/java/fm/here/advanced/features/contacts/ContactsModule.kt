/*
 * Registers Koin factories for the Circuit presenter and UI of ContactsScreen, both keyed by a
 * ContactsScreen qualifier.
 */
package fm.here.advanced.features.contacts

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import fm.here.core.features.contacts.ContactsManager
import fm.here.core.features.contacts.ContactsRepository
import org.koin.core.qualifier.qualifier
import org.koin.dsl.module

val ContactsModule =
    module {
        // Lookup parameters are destructured by position, so callers must pass the screen,
        // navigator and context in that order.
        factory<Presenter<*>>(qualifier<ContactsScreen>()) { (screen: ContactsScreen, navigator: Navigator, context: CircuitContext) ->
            val authedScope = getAuthedScope()
            ContactsPresenter(
                contactsManager = authedScope.get<ContactsManager>(),
                contactsRepository = authedScope.get<ContactsRepository>(),
                navigator = navigator,
            )
        }
        factory<Ui<*>>(qualifier<ContactsScreen>()) { (screen: ContactsScreen, context: CircuitContext) ->
            val authedScope = getAuthedScope()
            // Every request returns the same ContactsUi object.
            ContactsUi
        }
    }
