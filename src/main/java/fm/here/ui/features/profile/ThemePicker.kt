/*
 * Defines the Circuit contract for the theme picker: one event carrying the chosen option, and a
 * state holding two nullable option ids, the option list and a send callback through which the UI
 * hands events back.
 */
package fm.here.ui.features.profile

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.features.profile.data.ProfileThemeOption
import fm.here.core.features.profile.data.ProfileThemeOptionId
import kotlinx.collections.immutable.PersistentList

internal object ThemePicker {

    internal sealed interface Event : CircuitUiEvent {
        data class OptionSelected(val option: ProfileThemeOption) : Event
    }

    internal data class State(
        val selectedId: ProfileThemeOptionId?,
        val selectingId: ProfileThemeOptionId?,
        val options: PersistentList<ProfileThemeOption>?,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        internal companion object {
            /**
             * Starting state with no ids or options; its send discards every event.
             */
            val EMPTY = State(
                selectedId = null,
                selectingId = null,
                options = null,
                send = {},
            )
        }
    }
}
