/*
 * Renders the environment state as a scaffold with a top bar and a lazy list of configs. Every
 * interaction becomes an Event passed to state.send, so the UI holds no selection state of its
 * own. Each row shows a config's toString and selects that config on tap, while Restart and back
 * are in the top bar.
 */
package fm.here.advanced.features.config

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.slack.circuit.runtime.ui.Ui
import fm.here.design.components.Scaffold
import fm.here.design.components.SmallButton
import fm.here.design.components.TopBar
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.ScreenPreviews

object EnvironmentUi : Ui<Environment.State> {
  @Composable
  override fun Content(state: Environment.State, modifier: Modifier) {
    EnvironmentContent(state, modifier)
  }
}

@Composable internal fun EnvironmentContent(state: Environment.State, modifier: Modifier = Modifier) {
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { contentPadding ->
            TopBar(
                title = "Environment",
                onBackClick = remember(state) { { state.send(Environment.Event.GoBack) } },
                actions = {
                    // Restarting only makes sense once a different environment has been selected
                    SmallButton("Restart", onClick = remember(state) { { state.send(Environment.Event.Restart) } },
                        enabled = state.selected != state.current)
                    Spacer(Modifier.size(16.dp))
                },
                modifier = Modifier.padding(contentPadding)
            )
        },
    ) { contentPadding ->
        LazyColumn(contentPadding = contentPadding) {
            // Items are keyed by id, so ids must be unique within configs, because LazyColumn
            // throws on duplicate keys.
            items(state.configs, key = { it.id }) { config ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { state.send(Environment.Event.Select(config)) }
                ) {
                    BasicText(config.toString())
                }
            }
        }
    }
}

/**
 * Preview of the environment screen.
 */
@ScreenPreviews
@Composable
private fun ConfigContentPreview() {
    PreviewSurface {
        EnvironmentContent(TODO())
    }
}
