/*
 * Sends the emoji of its grid item as an emoji-click event; the item must be a SearchItem, or the
 * cast throws ClassCastException.
 */
package fm.here.ui.features.emojipicker

private class GridItemClickAction (
  private val state: EmojiPicker.State,
  private val item: EmojiPicker.State.GridItem
) : () -> Unit {
  override fun invoke() = state.send(EmojiPicker.Event.OnEmojiClick((item as EmojiPicker.State.SearchItem).emoji))
}
