/*
 * Defines the color picker's contract: the state the UI renders (palette, current selection and an
 * event callback), the two events the UI can send back, and the parcelable result handed over when
 * the sheet closes.
 */
package fm.here.ui.features.colorpicker

import androidx.compose.ui.graphics.Color
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import com.slack.circuit.runtime.screen.PopResult
import fm.here.core.data.emptyImmutableList
import fm.here.core.parceler.ColorParceler
import kotlinx.collections.immutable.PersistentList
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler

object ColorPicker {
    data class State(
        val defaultColors: PersistentList<Color>,
        val selectedColor: Color,
        val send: (Event) -> Unit
    ) : CircuitUiState {
        companion object {
            /**
             * Placeholder state with an empty palette, an unspecified color and a callback that
             * ignores every event.
             */
            @Suppress("detekt.UnusedParameter")
            val EMPTY = State(emptyImmutableList(), Color.Unspecified) {}
        }
    }

    sealed interface Event : CircuitUiEvent {
        data class SelectColor(val color: Color) : Event
        data object OnConfirmSelection : Event
    }

    /**
     * TypeParceler makes Parcelize write the Color field through ColorParceler when the result is
     * parcelled.
     */
    @Parcelize
    data class Result(@TypeParceler<Color, ColorParceler> val color: Color) : PopResult
}
