/*
 * Deletes the current message, holding the in-progress flag true while deleteMessage runs, and
 * pops the screen only if the delete succeeds.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

private class PresentDeleteLambda(
  private val deleteInProgress: MutableState<Boolean>,
  private val messageData: State<AbstractMessageOptionsPresenter.MessageDataState>,
  private val presenter: AbstractMessageOptionsPresenter,
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    deleteInProgress.value = true

    val result = messageData.value.deleteMessage()
    if (result.isSuccess) {
      presenter.navigator.pop()
    }

    // Cleared after both success and failure.
    deleteInProgress.value = false
  }
}
