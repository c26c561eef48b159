package fm.here.ui.features.share

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Adapts ShareLandingContent to Circuit's Ui, which does all the rendering.
 */
internal class ShareLandingUi : Ui<ShareLanding.State> {
  @Composable
  override fun Content(state: ShareLanding.State, modifier: Modifier) {
    ShareLandingContent(state, modifier)
  }
}
