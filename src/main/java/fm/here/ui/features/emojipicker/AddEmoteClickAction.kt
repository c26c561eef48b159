/*
 * No-argument click callback that sends the add-emote event to the picker state.
 */
package fm.here.ui.features.emojipicker

private class AddEmoteClickAction (
  private val state: EmojiPicker.State
) : () -> Unit {
  override fun invoke() = state.send(EmojiPicker.Event.OnAddEmoteClick)
}
