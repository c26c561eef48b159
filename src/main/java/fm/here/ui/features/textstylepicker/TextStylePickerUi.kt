package fm.here.ui.features.textstylepicker

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Stateless singleton; all rendering is delegated to TextStylePickerContent with the given state.
 */
public object TextStylePickerUi : Ui<TextStylePicker.State> {
  @Composable
  override fun Content(
    state: TextStylePicker.State,
    modifier: Modifier,
  ): Unit =
    TextStylePickerContent(
      state,
      modifier,
    )
}
