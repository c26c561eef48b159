/*
 * Registers two Koin factories keyed by UserCardScreen's type. The presenter factory resolves the
 * repositories, feature flags and user id from the authenticated scope and passes on the screen's
 * cardId; the Ui factory builds a read-only card.
 */
package fm.here.ui.features.usercards

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui

import fm.here.base.data.UserId
import fm.here.base.koin.getAuthedScope
import fm.here.core.config.FeatureFlags
import fm.here.core.features.board.BoardElementRepository
import fm.here.core.features.room.RoomRepository

import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val UserCardModule =
    module {
        // The destructured parameters arrive in this order: screen, navigator, context. Only the
        // screen's cardId is passed on.
        factory<Presenter<*>>(TypeQualifier(UserCardScreen::class)) {
            (screen: UserCardScreen, navigator: Navigator, context: CircuitContext) ->
            with(getAuthedScope()) {
                UserCardPresenter(
                    boardElementRepository = get<BoardElementRepository>(),
                    cardId = screen.cardId,
                    featureFlags = get<FeatureFlags>(),
                    roomRepository = get<RoomRepository>(),
                    userId = get<UserId>(),
                )
            }
        }
        factory<Ui<*>>(TypeQualifier(UserCardScreen::class)) { (screen: UserCardScreen, context: CircuitContext) ->
            with(getAuthedScope()) {
                // Always read-only here; the screen and context are ignored, and nothing is
                // resolved from the authenticated scope.
                UserCardUi(editable = false)
            }
        }
    }
