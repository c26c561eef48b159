/*
 * Registers Koin factories that Circuit resolves by screen type to build the edit-user-card
 * presenter and UI, with the screen, navigator and context passed as parameters at lookup time.
 * The presenter's dependencies are pulled from the scope returned by getAuthedScope().
 */
package fm.here.ui.features.usercards

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.base.koin.getAuthedScope
import fm.here.core.analytics.Analytics
import fm.here.core.config.FeatureFlags
import fm.here.core.features.board.BoardElementRepository
import fm.here.core.features.room.RoomRepository
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

// Circuit presenter and UI factories for [EditUserCardScreen], qualified by the screen type.
val EditUserCardModule =
    module {
        // Koin destructures the parameters by position, so callers must pass screen, navigator and
        // context in that order; context is not used here.
        factory<Presenter<*>>(TypeQualifier(EditUserCardScreen::class)) { (screen: EditUserCardScreen, navigator: Navigator, context: CircuitContext) ->
            val scope = getAuthedScope()
            // Both the editing presenter and its nested UserCardPresenter get screen.cardId, so
            // they work on the same card.
            EditUserCardPresenter(
                analytics = scope.get<Analytics>(),
                boardElementRepository = scope.get<BoardElementRepository>(),
                cardId = screen.cardId,
                cardPresenter =
                    UserCardPresenter(
                        boardElementRepository = scope.get<BoardElementRepository>(),
                        cardId = screen.cardId,
                        featureFlags = scope.get<FeatureFlags>(),
                        roomRepository = scope.get<RoomRepository>(),
                        userId = scope.get<UserId>(),
                    ),
                navigator = navigator,
                roomRepository = scope.get<RoomRepository>(),
            )
        }

        // This factory takes only screen and context, with no navigator.
        factory<Ui<*>>(TypeQualifier(EditUserCardScreen::class)) { (screen: EditUserCardScreen, context: CircuitContext) ->
            getAuthedScope()
            // Returns EditUserCardUi as it is, without constructing anything from the parameters.
            EditUserCardUi
        }
    }
