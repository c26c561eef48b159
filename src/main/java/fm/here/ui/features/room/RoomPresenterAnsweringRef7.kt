/*
 * Lets a (CoroutineScope, PopResult) receiver lambda be called as a suspend operator that forwards
 * both arguments.
 */
package fm.here.ui.features.room

import com.slack.circuit.runtime.screen.PopResult
import kotlinx.coroutines.CoroutineScope

public class RoomPresenterAnsweringRef7(
  private val receiver: (CoroutineScope, PopResult) -> Unit,
) {
  public suspend operator fun invoke(scope: CoroutineScope, result: PopResult) = receiver(scope, result)
}
