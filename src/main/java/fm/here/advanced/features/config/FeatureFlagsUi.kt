package fm.here.advanced.features.config

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.slack.circuit.runtime.ui.Ui

public object FeatureFlagsUi : Ui<FeatureFlags.State> {
  @Composable
  override fun Content(state: FeatureFlags.State, modifier: Modifier) {
    // All rendering lives in FeatureFlagsContent; this object only binds it to Circuit.
    FeatureFlagsContent(state, modifier)
  }
}
