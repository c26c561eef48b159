/*
 * Turns each screen event into an action: Crash throws an IllegalStateException, the four log
 * events write fixed messages at their own level under the CrashDummy tag, and GoBack pops the
 * navigator.
 */
package fm.here.advanced.features.crashdummmy

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter

import timber.log.Timber

public class CrashDummyPresenter(
  private val navigator: Navigator,
) : Presenter<CrashDummy.State> {
  @Composable
  public override fun present(): CrashDummy.State {
    // Keyed on the presenter, so each recomposition reuses the same lambda and successive States
    // compare equal.
    val send: (CrashDummy.Event) -> Unit = remember(this) {
      { event ->
          when (event) {
              is CrashDummy.Event.Crash -> error("Crash!")
              
              is CrashDummy.Event.LogError -> log.e("Error!")
              
              is CrashDummy.Event.LogWarning -> log.w("Warning!")
              
              is CrashDummy.Event.LogInfo -> log.i("Info!")
              
              is CrashDummy.Event.LogDebug -> log.d("Debug!")
              
              is CrashDummy.Event.GoBack -> navigator.pop()
              
          }
      }
    }
    return CrashDummy.State(send)
  }

  public companion object {
    /**
     * A getter rather than a stored tree, because a Timber tag applies only to the next log call.
     */
    private val log: Timber.Tree
      get() = Timber.tag("CrashDummy")
  }
}
