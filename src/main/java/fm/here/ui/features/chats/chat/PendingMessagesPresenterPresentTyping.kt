/*
 * Calls sendTyping with false for the presenter's destination chat, whatever text is given.
 */
package fm.here.ui.features.chats.chat

internal class PendingMessagesPresenterPresentTyping(
  private val presenter: PendingMessagesPresenter,
) {
  internal suspend operator fun invoke(it: String) {
    presenter.chatRepository.sendTyping(presenter.messageDestination.chatId, false)
  }
}
