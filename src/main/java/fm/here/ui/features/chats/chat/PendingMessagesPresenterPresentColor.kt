/*
 * Saves a selected message style through the presenter's user profile repository.
 */
package fm.here.ui.features.chats.chat

import kotlinx.coroutines.CoroutineScope

internal class PendingMessagesPresenterPresentColor(
  private val presenter: PendingMessagesPresenter,
  private val event: PendingMessages.Event,
) {
  internal suspend operator fun invoke(scope: CoroutineScope) {
    // Any other event type fails this cast with a ClassCastException.
    presenter.userProfileRepository.update((event as PendingMessages.Event.OnNewMessageColorSelected).style)
  }
}
