package fm.here.ui.features.gifpicker

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/** Modal picker UI; rendering is delegated to [GifPickerContent]. */
object GifPickerUi : Ui<GifPicker.State> {
  /**
   * One shared object serves every sheet, so all per-screen data must arrive through state.
   */
  @Composable override fun Content(state: GifPicker.State, modifier: Modifier) = GifPickerContent(state, modifier)
}
