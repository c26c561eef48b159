package fm.here.ui.features.room.focused.artboard

import androidx.compose.ui.graphics.Color

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState

import fm.here.ui.features.room.canvas.elements.ArtboardElementScope

/**
 * UI for editing the content of an Artboard element.
 */
object FocusedArtboard {
    /**
     * State while editing the content of an Artboard element
     *
     * @param artState State of the toolset to modify the artboard.
     * @param elementScope Scope of the artboard element being edited, if any.
     * @param send Callback for events.
     */
    data class State(
        val artState: FocusedArtboardToolsState,
        val elementScope: ArtboardElementScope?,
        val send: (Event) -> Unit,
    ) : CircuitUiState

    /**
     * Sealed, so a when expression over Event must cover every case and a new event fails to
     * compile until each one handles it. Events are emitted through State.send.
     */
    sealed interface Event : CircuitUiEvent {
        /** Open a color picker for [color] */
        data class OpenColorPicker(
            val color: Color,
        ) : Event

        /** Go back from the focused artboard */
        data object GoBack : Event
    }
}
