/*
 * Koin module that registers, under the FeedbackSheet qualifier, one factory that builds the
 * feedback presenter and one that supplies the feedback Ui.
 */
package fm.here.ui.features.feedback

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.BuildConfig
import fm.here.base.koin.getAuthedScope
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.discord.DiscordRepository
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

val FeedbackModule: Module = module {
        // Parameters are destructured by position, so the caller must pass screen, navigator and
        // context in that order.
        factory<Presenter<*>>(qualifier = named<FeedbackSheet>()) { (screen: FeedbackSheet, navigator: Navigator, context: CircuitContext) ->
            getAuthedScope().run {
                // Inside run, each get resolves from the authed scope returned by getAuthedScope
                // rather than from the root scope.
                FeedbackPresenter(
                    authManager = get<AuthManager>(),
                    buildConfig = get<BuildConfig>(),
                    discordRepository = get<DiscordRepository>(),
                    navigator = navigator,
                    screen = screen,
                )
            }
        }
        factory<Ui<*>>(qualifier = named<FeedbackSheet>()) { (screen: FeedbackSheet, context: CircuitContext) ->
            val scope = getAuthedScope()

            // Every lookup returns the same FeedbackUi object, since it holds no state of its own.
            FeedbackUi
        }
    }
