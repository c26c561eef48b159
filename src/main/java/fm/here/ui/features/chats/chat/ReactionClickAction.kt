/*
 * Sends an OnReactionClick event, with the row's user id and reaction, through the given state.
 */
package fm.here.ui.features.chats.chat

internal class ReactionClickAction(
  private val state: ChatMessageOptions.State,
  private val item: ChatMessageOptions.ReactionRow,
) : Function0<Unit> {
  override fun invoke() {
    state.send(ChatMessageOptions.Event.OnReactionClick(item.userId, item.reaction))
  }
}
