/*
 * Holds one shared preview lambda that renders ChatInputBarDraftField with fixed sample data and
 * callbacks that do nothing.
 */
package fm.here.design.components.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import fm.here.design.theme.ColorPalette

internal object ComposableSingletonsChatInputBarDraftField {
  internal val draftFieldPreview = composableLambdaInstance(-1521945711, false) @Composable {
      // The draft has message text but an empty attachment list, and the style sets only
      // background and content colors, passing null for its two remaining arguments.
      ChatInputBarDraftField(
          draft = ChatInputBarDraft(
              message = "Orange on yellow",
              attachments = emptyList(),
          ),
          onDraftChange = {},
          onSendClick = {},
          messageStyle = MessageStyle(
              background = ColorPalette.hereYellow,
              content = ColorPalette.hereRed,
              null,
              null,
          ),
      )
  }
}
