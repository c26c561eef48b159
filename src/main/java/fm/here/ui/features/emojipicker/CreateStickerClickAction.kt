/*
 * No-argument click callback that sends the create-sticker event to the picker state.
 */
package fm.here.ui.features.emojipicker

private class CreateStickerClickAction (
  private val state: EmojiPicker.State
) : () -> Unit {
  override fun invoke() = state.send(EmojiPicker.Event.OnCreateStickerClick)
}
