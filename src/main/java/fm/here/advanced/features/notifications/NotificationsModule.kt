/*
 * Registers Koin factories that build the notifications screen's presenter and UI, both resolved
 * inside the authed scope returned by getAuthedScope. Circuit passes the screen and other values
 * as parameters. The cast throws ClassCastException if any screen other than NotificationsScreen
 * reaches these factories.
 */
package fm.here.advanced.features.notifications

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.screen.Screen
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.getAuthedScope
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.notification.NotificationManager
import org.koin.dsl.module

val NotificationsModule = module {

    // Circuit supplies the screen, the navigator and the context in that order. The context is
    // ignored here.
    factory<Presenter<*>> { (screen: Screen, navigator: Navigator, _: CircuitContext) ->
        screen as NotificationsScreen
        with(getAuthedScope()) {
            NotificationsPresenter(
                navigator,
                notificationManager = get<NotificationManager.Authed>(),
                userProfileRepository = get<UserProfileRepository>(),
            )
        }
    }

    factory<Ui<*>> { (screen: Screen, _: CircuitContext) ->
        screen as NotificationsScreen
        with(getAuthedScope()) {
            NotificationsUi
        }
    }
}
