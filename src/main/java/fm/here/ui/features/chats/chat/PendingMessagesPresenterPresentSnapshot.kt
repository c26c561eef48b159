/*
 * Watches the draft message in Compose snapshot state, drops empty text, throttles what remains
 * and hands each value to the typing notifier. Because it uses collectLatest, a newer value
 * cancels any notification still running.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import fm.here.base.coroutines.throttle
import fm.here.design.components.chat.ChatInputBarDraft
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class PendingMessagesPresenterPresentSnapshot(
  private val draftState: MutableState<ChatInputBarDraft>,
  private val presenter: PendingMessagesPresenter,
) {
  // Notifies the chat repository while the draft text is non-empty, throttled to 800 ms.
  internal suspend operator fun invoke(scope: CoroutineScope) {
    // The snapshot flow does not complete on its own, so this suspends until the calling coroutine
    // is cancelled.
    PendingMessagesPresenterPresentFilter(snapshotFlow { draftState.value.message }).throttle(800.milliseconds).collectLatest { PendingMessagesPresenterPresentTyping(presenter)(it) }
  }
}
