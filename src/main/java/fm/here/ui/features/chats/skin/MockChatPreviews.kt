/*
 * Builds hardcoded sample chat rows with the real chat message layout, bubble text and
 * system-message components, plus a simple top bar, so a chat skin can be shown against realistic
 * content. Each row is an extension on LazyItemScope, so it must be emitted inside a lazy list
 * item. There, fillParentMaxWidth stretches the row to the list's width, which lets Start and End
 * alignment land on opposite edges. The preview at the end feeds an empty loaded picker state into
 * MockChat, which arranges these pieces.
 */
package fm.here.ui.features.chats.skin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.Instant

import fm.here.core.data.FontSize
import fm.here.core.data.MessageStyle
import fm.here.core.features.chat.data.MessageContent
import fm.here.design.components.Text
import fm.here.design.components.chat.ChatMessageLayout
import fm.here.design.components.chat.ChatSystemMessage
import fm.here.design.components.chat.MessageAlignment
import fm.here.design.components.chat.Reaction
import fm.here.design.components.chat.ReactionsScope
import fm.here.design.components.chat.RunPosition
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Shapes
import fm.here.design.util.LocalDateTimeFormatter
import fm.here.ui.features.chats.chat.ChatText

@Composable
internal fun LazyItemScope.MockDoggieMessage() {
  // The time is a fixed epoch value so previews render the same every time, but its text depends
  // on whichever formatter the composition provides. The mocks step by 1000 seconds: Hello
  // 1714326000, both Kitty rows 1714327000, Me Hi 1714328000, and Doggie 1714329000.
  val timestamp = LocalDateTimeFormatter.current.feedTimestamp(Instant.fromEpochSeconds(1714329000))

  ChatMessageLayout(
    avatar = null,
    displayName = "Doggie",
    timestamp = timestamp,
    alignment = MessageAlignment.Start,
    runPosition = RunPosition.Single,
    modifier = Modifier.fillParentMaxWidth(),
  ) {
    // Background sets the bubble colour, content sets the text colour, and the font family is
    // passed only as a name string.
    ChatText(
      content = MessageContent.Text(
        message = "Woof Woof",
        style = MessageStyle(
          background = ColorPalette.hereBrightYellow,
          content = ColorPalette.black,
          fontFamily = "Luckiest Guy",
          fontSize = FontSize(18f),
        ),
      ),
      shape = Shapes.chatBubbleShape(MessageAlignment.Start),
      modifier = Modifier,
    )
  }
}

@Composable
internal fun LazyItemScope.MockMeHiMessage() {
  val timestamp = LocalDateTimeFormatter.current.feedTimestamp(Instant.fromEpochSeconds(1714328000))

  ChatMessageLayout(
    avatar = null,
    displayName = "Me",
    timestamp = timestamp,
    alignment = MessageAlignment.End,
    runPosition = RunPosition.Single,
    modifier = Modifier.fillParentMaxWidth(),
  ) {
    ChatText(
      content = MessageContent.Text(
        message = "Hi!!",
        style = MessageStyle(
          background = ColorPalette.hereEmerald,
          content = ColorPalette.white,
          fontFamily = "Wallpoet",
          fontSize = FontSize(20f),
        ),
      ),
      shape = Shapes.chatBubbleShape(MessageAlignment.End),
      modifier = Modifier,
    )
  }
}

@Composable
internal fun LazyItemScope.MockKittyAddedMessage() {
  val timestamp = LocalDateTimeFormatter.current.feedTimestamp(Instant.fromEpochSeconds(1714327000))

  ChatMessageLayout(
    avatar = null,
    displayName = "Kitty",
    timestamp = timestamp,
    alignment = MessageAlignment.Start,
    runPosition = RunPosition.Single,
    modifier = Modifier.fillParentMaxWidth(),
  ) {
    // A system message has no MessageStyle or bubble shape, so this row shows how unstyled group
    // events look beside styled bubbles.
    ChatSystemMessage(
      message = "added Doggie to the group",
      displayName = "Kitty",
      modifier = Modifier,
    )
  }
}

@Composable
internal fun LazyItemScope.MockKittyReactionsMessage() {
  // This shares its timestamp with the added-to-group row, so both show the same formatted time.
  val timestamp = LocalDateTimeFormatter.current.feedTimestamp(Instant.fromEpochSeconds(1714327000))

  // The reactions slot gets a single wave emoji, and unpositioned() is applied to it from inside
  // that lambda.
  ChatMessageLayout(
    avatar = null,
    displayName = "Kitty",
    timestamp = timestamp,
    alignment = MessageAlignment.Start,
    runPosition = RunPosition.Single,
    modifier = Modifier.fillParentMaxWidth(),
    reactions = {
      Reaction(
        Reaction.Emoji("👋"),
        Modifier.unpositioned(),
      )
    },
  ) {
    ChatText(
      content = MessageContent.Text(
        message = "Hi, there! Meow...",
        style = MessageStyle(
          background = ColorPalette.hereOrange,
          content = ColorPalette.hereBrightYellow,
          fontFamily = "Eater",
          fontSize = FontSize(24f),
        ),
      ),
      shape = Shapes.chatBubbleShape(MessageAlignment.Start),
      modifier = Modifier,
    )
  }
}

@Composable
internal fun LazyItemScope.MockHelloMessage() {
  val timestamp = LocalDateTimeFormatter.current.feedTimestamp(Instant.fromEpochSeconds(1714326000))

  ChatMessageLayout(
    avatar = null,
    displayName = "Me",
    timestamp = timestamp,
    alignment = MessageAlignment.End,
    runPosition = RunPosition.Single,
    modifier = Modifier.fillParentMaxWidth(),
  ) {
    ChatText(
      content = MessageContent.Text(
        message = "Hello?!",
        style = MessageStyle(
          background = ColorPalette.hereEmerald,
          content = ColorPalette.white,
          fontFamily = "Wallpoet",
          fontSize = FontSize(20f),
        ),
      ),
      shape = Shapes.chatBubbleShape(MessageAlignment.End),
      modifier = Modifier,
    )
  }
}

@Composable
internal fun MockTopBar() {
  // Modifier order matters here. The height fixes the bar at 56dp, and background fills the full
  // width before padding, so the scrim is not inset. wrapContentHeight then lets the text measure
  // its own height and centres it vertically within the 56dp. The horizontal padding indents only
  // the text, and maxLines keeps a long name to a single line.
  Text(
    text = "Chat Name",
    modifier = Modifier
      .fillMaxWidth()
      .height(56.dp)
      .background(TopBarScrim)
      .wrapContentHeight()
      .padding(horizontal = 16.dp),
    fontSize = 22.sp,
    fontWeight = FontWeight.W900,
    maxLines = 1,
  )
}

@Preview
@Composable
private fun MockChatPreview() {
  // The empty loaded state means MockChat renders with no options filled in.
  MockChat(
    ChatSkinPicker.State.Loaded.EMPTY,
  )
}
