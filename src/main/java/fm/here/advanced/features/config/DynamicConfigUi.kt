package fm.here.advanced.features.config

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

object DynamicConfigUi : Ui<DynamicConfig.State> {

    @Composable
    override fun Content(state: DynamicConfig.State, modifier: Modifier) {
        // The modifier is passed through so the caller controls layout.
        DynamicConfigContent(state, modifier)
    }
}
