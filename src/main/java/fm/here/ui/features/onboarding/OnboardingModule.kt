/*
 * Registers the Koin factories that Circuit looks up by the OnboardingScreen type qualifier: one
 * builds the presenter and one returns the UI. Both resolve their dependencies from the
 * authenticated scope. The presenter factory builds an InviteContactsPresenter in place, giving it
 * the same navigator, and nests it inside OnboardingPresenter.
 */
package fm.here.ui.features.onboarding

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.base.koin.getAuthedScope
import fm.here.core.analytics.Analytics
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.contacts.ContactsManager
import fm.here.core.features.contacts.ContactsRepository
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.profile.UserProfileManager
import fm.here.core.features.profile.UserProfileRepository
import fm.here.ui.features.contacts.InviteContactsPresenter
import fm.here.uicore.config.Config
import kotlinx.coroutines.Dispatchers
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val OnboardingModule = module {
    // Circuit passes the screen, navigator and context as factory parameters.
    factory<Presenter<*>>(TypeQualifier(OnboardingScreen::class)) { (screen: OnboardingScreen, navigator: Navigator, context: CircuitContext) ->
        with(getAuthedScope()) {
            // Arguments are positional, so their order must match the OnboardingPresenter
            // constructor. A new InviteContactsPresenter is made each time this factory runs, and
            // it works on Dispatchers.Default.
            OnboardingPresenter(
                get<Analytics>(),
                get<AuthManager>(),
                get<Config>(),
                InviteContactsPresenter(
                    get<Analytics>(),
                    get<AuthManager>(),
                    get<Config>(),
                    get<ContactsManager>(),
                    get<ContactsRepository>(),
                    Dispatchers.Default,
                    get<FriendsRepository>(),
                    navigator
                ),
                navigator,
                get<UserId>(),
                get<UserProfileManager>(),
                get<UserProfileRepository>()
            )
        }
    }
    factory<Ui<*>>(TypeQualifier(OnboardingScreen::class)) { (screen: OnboardingScreen, context: CircuitContext) ->
        with(getAuthedScope()) {
            // OnboardingUi is an object, so every request returns the same instance, and the
            // screen and context parameters go unused.
            OnboardingUi
        }
    }
}
