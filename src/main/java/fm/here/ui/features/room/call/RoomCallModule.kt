/*
 * Registers a Koin module with two factories for the room-call sheet: one builds the presenter and
 * the other returns the UI. Both use the RoomCallSheet type qualifier, so a lookup made for that
 * screen finds this pair.
 */
package fm.here.ui.features.room.call

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.inroomScope
import fm.here.core.data.BoardId
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val RoomCallModule = module {
    // Presenter and UI are both keyed by the screen type they serve
    factory<Presenter<*>>(TypeQualifier(RoomCallSheet::class)) { (screen: RoomCallSheet, navigator: Navigator, context: CircuitContext) ->
        with(inroomScope) {
            // Each get() call, including the room id requested as a BoardId, runs with inroomScope
            // as the innermost receiver.
            RoomCallPresenter(
                analytics = get(),
                chatRepository = get(),
                friendsRepository = get(),
                onlineStatusRepository = get(),
                roomId = get<BoardId>(),
                roomMemberRepository = get(),
                roomPresenceRepository = get(),
                userProfileRepository = get(),
            )
        }
    }
    // Every lookup returns the same RoomCallUi object, because the UI keeps no state of its own.
    factory<Ui<*>>(TypeQualifier(RoomCallSheet::class)) { (screen: RoomCallSheet, context: CircuitContext) ->
        with(inroomScope) { RoomCallUi }
    }
}
