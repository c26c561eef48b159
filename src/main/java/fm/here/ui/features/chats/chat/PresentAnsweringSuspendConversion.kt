/*
 * Wraps a stored two-argument function so it can be called as a suspend function with a coroutine
 * scope and a pop result.
 */
package fm.here.ui.features.chats.chat

import com.slack.circuit.runtime.screen.PopResult
import fm.here.uicore.circuit.`rememberAnsweringNavigator$suspendConversion0`
import kotlinx.coroutines.CoroutineScope

// Adapts the answering navigator's result callback to a suspend call.
class PresentAnsweringSuspendConversion(
  private val receiver: Function2<*, *, *>,
) {
  /**
   * The untyped result from the helper is returned unchanged.
   */
  suspend operator fun invoke(scope: CoroutineScope, result: PopResult): Any? =
    `rememberAnsweringNavigator$suspendConversion0`(receiver, scope, result)
}
