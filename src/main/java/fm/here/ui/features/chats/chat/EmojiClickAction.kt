/*
 * Binds a reaction to a callback, giving a no-argument action that passes it on.
 */
package fm.here.ui.features.chats.chat

import fm.here.core.data.ReactionOption

internal class EmojiClickAction(private val onEmojiClick: (ReactionOption) -> Unit, private val reaction: ReactionOption) : Function0<Unit> {
  override fun invoke() {
    onEmojiClick(reaction)
  }
}
