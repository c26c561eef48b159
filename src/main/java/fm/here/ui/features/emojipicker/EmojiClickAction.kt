/*
 * Wraps the stored string in a new Emoji on every call and sends it as an emoji-click event.
 */
package fm.here.ui.features.emojipicker

import fm.here.core.data.Emoji

/**
 * Always sends the captured emoji.
 */
private class EmojiClickAction (
  private val state: EmojiPicker.State,
  private val emoji: String
) : () -> Unit {
  override fun invoke() = state.send(EmojiPicker.Event.OnEmojiClick(Emoji(emoji)))
}
