/*
 * Supplies a bold save-button label and a design-time preview of the chat skin picker, seeded with
 * a grid of placeholder backgrounds.
 */
package fm.here.ui.features.chats.skin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp

import fm.here.core.features.chat.data.ChatBackground
import fm.here.core.features.chat.data.ChatSkinOptions
import fm.here.design.components.Text
import fm.here.ui.R

/**
 * The RowScope receiver means this label can only be emitted inside row content, such as a
 * button's content lambda.
 */
@Composable
private fun RowScope.ChatSkinSaveButtonLabel() {
  Text(stringResource(R.string.button_save), fontSize = 14.sp, fontWeight = FontWeight.W800)
}

@Preview
@Composable
private fun ChatSkinPickerPreview() {
  ChatSkinPickerContent(
    ChatSkinPicker.State.Loaded.EMPTY.copy(
      options = ChatSkinOptions.EMPTY.copy(
        backgrounds = List(9) {
          ChatBackground.EMPTY.copy(id = it.toString(), name = "Option ${it + 1}")
        },
      ),
    ),
    initialTab = PickerTab.Backgrounds,
  )
}
