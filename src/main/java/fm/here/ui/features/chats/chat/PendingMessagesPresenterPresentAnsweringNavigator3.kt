/*
 * Defines a suspending callback that takes a coroutine scope and a navigation PopResult, plus a
 * companion factory that builds one from a plain lambda.
 */
package fm.here.ui.features.chats.chat

import com.slack.circuit.runtime.screen.PopResult
import kotlinx.coroutines.CoroutineScope

internal fun interface PendingMessagesPresenterPresentAnsweringNavigator3 {

  /**
   * Returns Any?, so a callback built by the companion factory yields Unit.
   */
  suspend operator fun invoke(
    scope: CoroutineScope,
    result: PopResult,
  ): Any?

  companion object {
    // Adapts a plain result handler to a suspending one.
    inline operator fun invoke(crossinline function: CoroutineScope.(PopResult) -> Unit): PendingMessagesPresenterPresentAnsweringNavigator3 = PendingMessagesPresenterPresentAnsweringNavigator3 { scope, result -> function(scope, result) }
  }
}
