/*
 * Registers a Koin module that supplies the presenter and the UI for the edit-room sheet, both
 * keyed by a TypeQualifier on EditRoomSheet. The presenter gets analytics, the board id and the
 * room repository through get calls, with the navigator passed in as a parameter. The UI is the
 * EditRoomUi object.
 */
package fm.here.ui.features.room

import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.koin.inroomScope
import fm.here.core.analytics.Analytics
import fm.here.core.data.BoardId
import fm.here.core.features.room.RoomRepository
import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

val EditRoomModule: Module = module {
    factory<Presenter<*>>(TypeQualifier(EditRoomSheet::class)) { (screen: EditRoomSheet, navigator: Navigator, context: CircuitContext) ->
        inroomScope.run {
            EditRoomPresenter(
                get<Analytics>(),
                navigator,
                get<BoardId>(),
                get<RoomRepository>(),
            )
        }
    }
    factory<Ui<*>>(TypeQualifier(EditRoomSheet::class)) { (screen: EditRoomSheet, context: CircuitContext) ->
        inroomScope.run {
            EditRoomUi
        }
    }
}
