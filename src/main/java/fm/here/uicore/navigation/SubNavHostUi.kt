/*
 * Circuit UI that passes its state to SubNavHost along with the LocalHostType value; inside
 * HereNavSheet content, that value is HostType.Sheet.
 */
package fm.here.uicore.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

object SubNavHostUi : Ui<SubNavHostState> {
    @Composable
    override fun Content(state: SubNavHostState, modifier: Modifier) {
        SubNavHost(
            state = state,
            modifier = modifier,
            hostType = LocalHostType.current
        )
    }
}
