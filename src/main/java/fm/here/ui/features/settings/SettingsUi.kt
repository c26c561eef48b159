package fm.here.ui.features.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.slack.circuit.runtime.ui.Ui

/** Screen-rendering half of [Settings]. */
object SettingsUi : Ui<Settings.State> {
  @Composable
  override fun Content(
    state: Settings.State,
    modifier: Modifier,
  ) {
    // All rendering lives in SettingsContent; this object only adapts Circuit's Ui.
    SettingsContent(state, modifier)
  }
}
