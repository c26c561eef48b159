/*
 * Hosts Circuit navigation: HereNavHost draws the navigator's back stack full-size through
 * NavigableCircuitContent, with a decoration given the navigator's pop callback.
 */
package fm.here.uicore.navigation

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.slack.circuit.foundation.NavigableCircuitContent
import com.slack.circuit.foundation.RecordContentProvider

internal val FakeRecordContentProvider =
  RecordContentProvider(FakeRootRecord) { }

@Composable
fun HereNavHost(navigator: HereNavigator, modifier: Modifier = Modifier) {
  val backStack = navigator.backStack
  NavigableCircuitContent(
    modifier = modifier.fillMaxSize(),
    navigator = navigator,
    backStack = backStack,
    decoration = remember(navigator) { UnifiedNavDecoration(navigator::pop) },
  )
}
