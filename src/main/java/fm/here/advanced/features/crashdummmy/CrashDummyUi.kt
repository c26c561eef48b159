/*
 * Draws the crash-dummy screen: CrashDummyUi hands its state to CrashDummyContent, which shows a
 * top bar with a back action and five rows that each send one event through state.send. Click
 * handlers are remembered per state, and the preview renders with CrashDummy.State.EMPTY, so its
 * clicks do nothing.
 */
package fm.here.advanced.features.crashdummmy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.slack.circuit.runtime.ui.Ui
import fm.here.advanced.R
import fm.here.design.components.ClickableRow
import fm.here.design.components.Scaffold
import fm.here.design.components.TopBar
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.ScreenPreviews

public object CrashDummyUi : Ui<CrashDummy.State> {
  @Composable
  public override fun Content(state: CrashDummy.State, modifier: Modifier) {
    CrashDummyContent(state, modifier)
  }
}

@Composable
fun CrashDummyContent(
  state: CrashDummy.State,
  modifier: Modifier = Modifier
) {
  // Each slot applies the padding the Scaffold passes it to its own root.
  Scaffold(
    topBar = { contentPadding ->
      val onBack = remember(state) {
        { state.send(CrashDummy.Event.GoBack) }
      }
      TopBar(
        title = "Crash Dummy",
        onBackClick = onBack,
        modifier = Modifier.padding(contentPadding)
      )
    },
    modifier = modifier,
    content = { contentPadding ->
      Column(
        modifier = Modifier.padding(contentPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
      ) {
        // Loaded once and shared by all five rows.
        val icon = painterResource(R.drawable.ic_report)

        // Each row follows the same pattern, a handler remembered on state that sends one fixed
        // event; back navigation comes only from the top bar.
        val onCrash = remember(state) {
          { state.send(CrashDummy.Event.Crash) }
        }
        ClickableRow(
          iconPainter = icon,
          text = "Crash",
          onClick = onCrash
        )

        val onLogError = remember(state) {
          { state.send(CrashDummy.Event.LogError) }
        }
        ClickableRow(
          iconPainter = icon,
          text = "Log Error",
          onClick = onLogError
        )

        val onLogWarning = remember(state) {
          { state.send(CrashDummy.Event.LogWarning) }
        }
        ClickableRow(
          iconPainter = icon,
          text = "Log Warning",
          onClick = onLogWarning
        )

        val onLogInfo = remember(state) {
          { state.send(CrashDummy.Event.LogInfo) }
        }
        ClickableRow(
          iconPainter = icon,
          text = "Log Info",
          onClick = onLogInfo
        )

        val onLogDebug = remember(state) {
          { state.send(CrashDummy.Event.LogDebug) }
        }
        ClickableRow(
          iconPainter = icon,
          text = "Log Debug",
          onClick = onLogDebug
        )
      }
    }
  )
}

/**
 * Runs the stored preview lambda inside PreviewSurface.
 */
@Composable
@ScreenPreviews
private fun CrashDummyContentPreview() = PreviewSurface {
  ComposableSingletonsCrashDummyUiKt.crashDummyContentPreview()
}
