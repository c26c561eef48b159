/*
 * Click callback that sends its stored Emote unchanged, in an emote-click event, to the picker
 * state.
 */
package fm.here.ui.features.emojipicker

import fm.here.core.features.emoji.data.Emote

private class EmoteClickAction (
  private val state: EmojiPicker.State,
  private val emote: Emote
) : () -> Unit {
  override fun invoke() = state.send(EmojiPicker.Event.OnEmoteClick(emote))
}
