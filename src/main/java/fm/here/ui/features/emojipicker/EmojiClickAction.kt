package fm.here.ui.features.emojipicker

/**
 * Always sends the captured emoji with a null second argument.
 */
private class EmojiClickAction (
  private val state: EmojiPicker.State,
  private val emoji: String
) : () -> Unit {
  override fun invoke() = state.send(EmojiPicker.Event.OnEmojiClick(emoji, null))
}
