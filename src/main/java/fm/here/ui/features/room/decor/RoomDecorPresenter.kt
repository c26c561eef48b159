/*
 * Builds the decor sheet's state on each composition by collecting the repository's category flow
 * into Compose state and pairing it with an event handler. Clicking an item pops the navigator
 * with the chosen RoomDecorResult, which returns it to the screen that opened the sheet.
 */
package fm.here.ui.features.room.decor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter

import fm.here.core.features.room.RoomDecorRepository
import fm.here.ui.features.room.decor.RoomDecor.Event
import fm.here.ui.features.room.decor.RoomDecor.Event.OnItemClick
import fm.here.ui.features.room.decor.RoomDecor.State
import fm.here.uicore.util.rememberStateFlowAsState

class RoomDecorPresenter(
    private val navigator: Navigator,
    private val roomDecorRepository: RoomDecorRepository,
    private val screen: RoomDecorSheet,
) : Presenter<RoomDecor.State> {

    @Composable
    override fun present(): RoomDecor.State {
        val categories by rememberStateFlowAsState {
            roomDecorRepository.allCategories
        }

        // Keyed on this presenter so the same lambda survives recompositions; because State is a
        // data class, a fresh lambda would make every new State unequal.
        val eventSink: (Event) -> Unit = remember(this) {
            { event ->
                when (event) {
                    is OnItemClick -> {
                        navigator.pop(event.result)
                    }
                }
            }
        }

        return State(
            categories = categories,
            send = eventSink,
        )
    }
}
