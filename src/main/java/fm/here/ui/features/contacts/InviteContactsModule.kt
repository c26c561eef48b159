/*
 * Registers Koin factories that build the invite-contacts presenter and UI when Circuit asks for
 * InviteContactsSheet, both keyed by a TypeQualifier on that type. Each request creates a new
 * presenter, taking the navigator from the factory parameters and the other dependencies from the
 * authed scope.
 */
package fm.here.ui.features.contacts

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.authedScope
import fm.here.base.koin.getAuthedScope
import fm.here.core.analytics.Analytics
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.contacts.ContactsManager
import fm.here.core.features.contacts.ContactsRepository
import fm.here.core.features.friends.FriendsRepository
import fm.here.uicore.config.Config
import kotlinx.coroutines.Dispatchers
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val InviteContactsModule =
    module {
        // Presenter and UI are registered per screen type, resolving dependencies from the authed scope
        factory<Presenter<*>>(TypeQualifier(InviteContactsSheet::class)) {
            (screen: InviteContactsSheet, navigator: Navigator, context: CircuitContext) ->
            with(getAuthedScope()) {
                // Dispatchers.Default is passed in directly rather than resolved from Koin, so the
                // presenter's CPU-bound work uses the shared default pool.
                InviteContactsPresenter(
                    analytics = get<Analytics>(),
                    authManager = get<AuthManager>(),
                    config = get<Config>(),
                    contactsManager = get<ContactsManager>(),
                    contactsRepository = get<ContactsRepository>(),
                    cpuDispatcher = Dispatchers.Default,
                    friendsRepository = get<FriendsRepository>(),
                    navigator = navigator,
                )
            }
        }
        // Returns the InviteContactsUi value itself on every request, so no per-screen UI instance
        // is built.
        factory<Ui<*>>(TypeQualifier(InviteContactsSheet::class)) {
            (screen: InviteContactsSheet, context: CircuitContext) ->
            with(getAuthedScope()) {
                InviteContactsUi
            }
        }
    }
