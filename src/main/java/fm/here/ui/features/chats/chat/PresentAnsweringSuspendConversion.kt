/*
 * Wraps a stored two-argument function so it can be called as a suspend function with a coroutine
 * scope and a pop result.
 */
package fm.here.ui.features.chats.chat

import com.slack.circuit.runtime.screen.PopResult
import kotlinx.coroutines.CoroutineScope

// Adapts the answering navigator's result callback to a suspend call.
class PresentAnsweringSuspendConversion(
  private val receiver: Function2<*, *, *>,
) {
  /**
   * The stored function's untyped result is returned unchanged.
   */
  @Suppress("UNCHECKED_CAST")
  suspend operator fun invoke(scope: CoroutineScope, result: PopResult): Any? =
    (receiver as (CoroutineScope, PopResult) -> Any?)(scope, result)
}
