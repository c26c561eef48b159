package fm.here.advanced.features.crashdummmy

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.slack.circuit.runtime.ui.Ui

/**
 * Holds no state and passes the modifier through to CrashDummyContent.
 */
public object CrashDummyUi : Ui<CrashDummy.State> {
  @Composable
  public override fun Content(state: CrashDummy.State, modifier: Modifier) {
    CrashDummyContent(state, modifier)
  }
}
