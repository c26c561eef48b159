/*
 * On the current user's own row a click sends OnReactionClick; on anyone else's row it sends
 * OnProfileClick for that user.
 */
package fm.here.ui.features.chats.chat

internal class ReactionRowClickAction(
  private val item: ChatMessageOptions.ReactionRow,
  private val state: ChatMessageOptions.State,
) : Function0<Unit> {
  override fun invoke() {
    if (item.userId == state.userId) {
      state.send(ChatMessageOptions.Event.OnReactionClick(item.userId, item.reaction))
    } else {
      state.send(ChatMessageOptions.Event.OnProfileClick(item.userId))
    }
  }
}
