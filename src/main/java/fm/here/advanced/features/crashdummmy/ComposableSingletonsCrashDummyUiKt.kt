package fm.here.advanced.features.crashdummmy

import androidx.compose.runtime.Composable

/** Static singletons for lambdas and composable functions. */
public object ComposableSingletonsCrashDummyUiKt {
  /**
   * Renders with EMPTY, whose send ignores every event.
   */
  internal val crashDummyContentPreview: @Composable () -> Unit = { CrashDummyContent(CrashDummy.State.EMPTY) }
}
