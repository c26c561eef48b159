/*
 * Renders the body of one chat message by choosing a composable for each kind of MessageContent,
 * and draws the card used for room invites. MessageContent passes the bubble shape and alignment
 * down to the chosen composable, but hands invites to a slot supplied by the caller, which can be
 * ChatInvite. ChatInvite builds a room tile state from a factory and shows a preview tile, a
 * "calling" or "called" sentence ending in the room title in bold, and a join button. Private
 * converters turn core link-summary data into the design types that ChatText needs.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.base.util.select
import fm.here.core.data.BoardId
import fm.here.core.data.toImmutableList
import fm.here.core.data.toUri
import fm.here.core.features.chat.data.MessageContent
import fm.here.design.components.Button
import fm.here.design.components.Text
import fm.here.design.components.ButtonV1SizeModifier
import fm.here.design.components.chat.ChatImage
import fm.here.design.components.chat.ChatSystemMessage
import fm.here.design.components.chat.Embed
import fm.here.design.components.chat.LinkSummary
import fm.here.design.components.chat.MessageAlignment
import fm.here.design.components.profile.UserAvatarStack
import fm.here.design.components.profile.UserSummary
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Colors
import fm.here.ui.R
import fm.here.ui.features.lobby.rooms.RoomTileState
import fm.here.uicore.data.toDesign

/**
 * Image, video, voice-note, GIF and sticker content is clipped to the bubble shape. System and
 * Unknown content ignores shape and alignment, and user is read only for System messages, where
 * its display name may be null.
 */
@Composable
fun MessageContent(
    content: MessageContent,
    user: UserSummary?,
    alignment: MessageAlignment,
    shape: Shape,
    inviteContent: @Composable (MessageContent.Invite) -> Unit,
    modifier: Modifier = Modifier
) {
    // propagateMinConstraints passes the Box's minimum size down to the child, so whichever
    // content is chosen fills any minimum size that the caller sets.
    Box(modifier = modifier, propagateMinConstraints = true) {
        when (content) {
            is MessageContent.Text -> ChatText(content = content, shape = shape)
            is MessageContent.Invite -> inviteContent(content)
            is MessageContent.Image -> ChatImage(
                sourceUrl = content.imageUrl.toUri(),
                modifier = Modifier.clip(shape),
                alignment = alignment
            )
            is MessageContent.Video -> ChatVideo(
                videoUri = content.videoUrl.toUri(),
                modifier = Modifier.clip(shape),
                alignment = alignment
            )
            is MessageContent.VoiceNote -> ChatAudio(
                audioUri = content.audioUrl.toUri(),
                backgroundColor = content.style?.background,
                contentColor = content.style?.content,
                modifier = Modifier.clip(shape),
                alignment = alignment
            )
            is MessageContent.Gif -> {
                // GIFs and stickers go through the same ChatImage path as images; only the URL
                // field differs.
                ChatImage(
                    sourceUrl = content.url.toUri(),
                    modifier = Modifier.clip(shape),
                    alignment = alignment
                )
            }
            is MessageContent.Sticker -> ChatImage(
                sourceUrl = content.url.toUri(),
                modifier = Modifier.clip(shape),
                alignment = alignment
            )
            is MessageContent.System -> ChatSystemMessage(
                message = content.text,
                displayName = user?.displayName
            )

            is MessageContent.Unknown -> Text(
                text = "unknown message",
                modifier = Modifier.alpha(0.8f),
                style = UnknownTextStyle,
            )
        }
    }
}

/**
 * Maps the core style and link summary to design types. With a null style, the colors, font family
 * and font size all stay null. With no link summary, both embed and linkSummary stay null.
 */
@Composable
fun ChatText(
    content: MessageContent.Text,
    shape: Shape,
    modifier: Modifier = Modifier
) {
    // Called by its full name because this file's own ChatText has the same simple name.
    fm.here.design.components.chat.ChatText(
        text = content.message,
        backgroundColor = content.style?.background,
        contentColor = content.style?.content,
        embed = content.linkSummary?.embed?.toCompose(),
        fontFamily = content.style?.fontFamily,
        fontSize = content.style?.fontSize?.toCompose(),
        linkSummary = content.linkSummary?.toCompose(),
        shape = shape,
        modifier = modifier,
    )
}

/**
 * Shows an invite card whose text and button act on content.roomId. isUnread chooses between the
 * present-tense and past-tense sentence.
 */
@Composable
fun ChatInvite(
    callingBackground: MediaSource,
    content: MessageContent.Invite,
    roomTileStateFactory: (BoardId) -> RoomTileState,
    isUnread: Boolean,
    user: UserSummary?,
    shape: Shape,
    onJoinRoomClick: (boardId: BoardId) -> Unit,
    modifier: Modifier = Modifier
) {
    // Width is capped at MaxInviteWidth. The background image only matches the parent size, so the
    // Column's content sets the card's height.
    Box(modifier = modifier.widthIn(max = MaxInviteWidth)) {
        Image(
            callingBackground,
            null,
            modifier = Modifier
                .clip(shape)
                .matchParentSize()
                .drawWithContent {
                    // Solid dark purple is drawn under the image, so the card is never see-through
                    // while the image is loading or has transparent pixels.
                    drawRect(ColorPalette.darkPurple)
                    drawContent()
                    // The gradient on top runs from fully transparent at the top to 70% dark
                    // purple at the bottom, darkening the lower part where the text and button
                    // sit.
                    drawRect(
                        brush = Brush.verticalGradient(
                            listOf(
                                ColorPalette.darkPurple.copy(alpha = 0f),
                                ColorPalette.darkPurple.copy(alpha = 0.7f)
                            )
                        )
                    )
                },
            contentScale = ContentScale.Crop
        )
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The factory runs again only when the room id or the factory itself changes;
            // otherwise the same RoomTileState is kept across recompositions.
            val roomTileState = remember(content.roomId, roomTileStateFactory) {
                roomTileStateFactory(content.roomId)
            }

            BasicRoomTile(
                roomTileState = roomTileState,
                modifier = Modifier.clip(RoundedCornerShape(20.dp))
            )

            // When no user is given, an empty display name is passed into the format string.
            val baseStr = if (isUnread) {
                stringResource(R.string.chat_invite_calling_fmt, user?.displayName ?: "")
            } else {
                stringResource(R.string.chat_invite_called_fmt, user?.displayName ?: "")
            }
            // Rebuilt only when the formatted string or the room title changes. For example, base
            // "X is calling" and title "Lounge" give "X is calling Lounge", with only "Lounge" in
            // weight 700.
            val string = remember(baseStr, roomTileState.title) {
                buildAnnotatedString {
                    append(baseStr)
                    append(' ')
                    withStyle(SpanStyle(fontWeight = FontWeight.W700)) {
                        append(roomTileState.title)
                    }
                }
            }

            Text(
                text = string,
                textAlign = TextAlign.Center,
                maxLines = 3,
                style = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.W500),
            )

            // The click lambda is remembered against the callback and content, so the same
            // instance is reused until either one changes.
            Button(
                onClick = remember(onJoinRoomClick, content) {
                    { onJoinRoomClick(content.roomId) }
                },
                modifier = ButtonV1SizeModifier,
                color = ColorPalette.herePurple
            ) {
                Text("Join room")
            }
        }
    }
}

/**
 * Title and description are passed as they are, while the image and favicon URLs become chat-asset
 * media sources. A null URL stays null.
 */
private fun fm.here.core.features.chat.data.LinkSummary.toCompose(): LinkSummary =
    LinkSummary(
        title,
        description,
        imageUrl?.toDesign(MediaSource.AssetType.ChatAsset),
        favicon?.toDesign(MediaSource.AssetType.ChatAsset)
    )

/**
 * Only TikTok and YouTube embeds map to a design Embed. UnknownEmbed gives null, so ChatText gets
 * no embed for it.
 */
private fun fm.here.core.features.chat.data.LinkSummary.Embed.toCompose(): Embed? =
    when (this) {
        is fm.here.core.features.chat.data.LinkSummary.Embed.TikTokEmbed -> Embed.TikTokEmbed(url.stringValue)
        is fm.here.core.features.chat.data.LinkSummary.Embed.YouTubeEmbed -> Embed.YouTubeEmbed(url.stringValue)
        is fm.here.core.features.chat.data.LinkSummary.Embed.UnknownEmbed -> null
    }

/**
 * Tile fills the available width with a width-to-height ratio of 1.75, so a width of 350dp gives a
 * height of 200dp. Indication only draws press feedback for interactions sent to the given source;
 * this composable sends none itself.
 */
@Composable
private fun BasicRoomTile(
    roomTileState: RoomTileState,
    modifier: Modifier = Modifier,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
) {
    // The room's background color is used if set, otherwise the default room color.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1.75f)
            .background(roomTileState.backgroundColor ?: Colors.DefaultRoomBackgroundColor)
            .indication(interactionSource, LocalIndication.current),
        contentAlignment = Alignment.BottomStart
    ) {
        // The background image is drawn over the color only when a URL exists, and is cropped to
        // fill the tile.
        roomTileState.backgroundUrl?.let { background ->
            Image(
                source = background.toDesign(MediaSource.AssetType.RoomAsset),
                null,
                modifier = Modifier.matchParentSize(),
                alignment = Alignment.Center,
                contentScale = ContentScale.Crop
            )
        }

        // Users are passed through select with roomTileState.present, then copied with avatar set
        // to null before being handed to the avatar stack.
        UserAvatarStack(
            users = roomTileState.users
                .select(roomTileState.present)
                .map { it.copy(avatar = null) }
                .toImmutableList(),
            modifier = Modifier
                .padding(12.dp)
                .height(38.dp),
            borderWidth = 2.dp
        )
    }
}

/**
 * Upper bound on the invite card width, applied in ChatInvite.
 */
private val MaxInviteWidth = 400.dp

/**
 * Italic 14sp style for the placeholder shown for Unknown message content, which is also drawn at
 * 0.8 alpha.
 */
private val UnknownTextStyle = TextStyle(
    fontSize = 14.sp,
    fontWeight = FontWeight.W400,
    fontStyle = FontStyle.Italic
)
