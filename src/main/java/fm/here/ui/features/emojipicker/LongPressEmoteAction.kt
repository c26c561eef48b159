/*
 * Long-press callback for one emote that gives long-press haptic feedback, then writes that emote
 * into a shared MutableState.
 */
package fm.here.ui.features.emojipicker

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import fm.here.core.features.emoji.data.Emote

private class LongPressEmoteAction (
  private val haptics: HapticFeedback,
  private val emote: Emote,
  private val showRemoveEmoteConfirmationFor: MutableState<Emote?>
) : () -> Unit {
  override fun invoke() {
    // Haptics fire on every invocation, even when the state already holds this emote.
    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
    // Opens the remove confirmation for the long-pressed emote
    showRemoveEmoteConfirmationFor.value = emote
  }
}
