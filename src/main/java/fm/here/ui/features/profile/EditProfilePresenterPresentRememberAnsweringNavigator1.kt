/*
 * Adapts a plain callback on a scope and a pop result into a suspending function; the receiver is
 * cast only when invoked, so a wrong type fails then.
 */
package fm.here.ui.features.profile

import com.slack.circuit.runtime.screen.PopResult
import kotlinx.coroutines.CoroutineScope

public class EditProfilePresenterPresentRememberAnsweringNavigator1(
  private val `receiver`: Any,
) : suspend (CoroutineScope, PopResult) -> Any? {
  // Calls the plain callback from a suspending context
  override suspend fun invoke(p1: CoroutineScope, p2: PopResult): Any? =
      (`receiver` as (CoroutineScope, PopResult) -> Unit).invoke(p1, p2)
}
