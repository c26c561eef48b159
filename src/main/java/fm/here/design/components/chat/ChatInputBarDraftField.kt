/*
 * Renders an editable chat draft (message text plus a row of attachment thumbnails) inside a
 * chat-bubble background. The draft is hoisted: every edit or removal builds a copy of the draft
 * and hands it to onDraftChange, so the caller must feed the new draft back in for any change to
 * show. Tapping a thumbnail removes that attachment by its position. A hint is faded in over the
 * empty, unfocused field. When the attachment count grows, the row animates toward the newest
 * item.
 */
package fm.here.design.components.chat

import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.design.R
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.FontOptions
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.design.util.ValueChangedEffect

/**
 * Shared by image thumbnails and non-image tiles so both get the same 14dp rounded corners.
 */
private val CharBarImageShape = RoundedCornerShape(14.dp)

/**
 * The default interactionSource is remembered here so focus can be read from it; a caller passing
 * its own source can also observe or drive that focus.
 */
@Composable
fun ChatInputBarDraftField(
    draft: ChatInputBarDraft,
    onDraftChange: (ChatInputBarDraft) -> Unit,
    onSendClick: () -> Unit,
    messageStyle: MessageStyle,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    attachmentsScrollState: LazyListState = rememberLazyListState(),
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    // Focus only controls the hint's visibility; it does not affect the attachments row.
    val focused by interactionSource.collectIsFocusedAsState()
    val messageColorScheme = messageStyle.color
    // Rebuilt on each recomposition from messageStyle. A null font size falls back to
    // DefaultChatFontSize, and the family is resolved through FontOptions.getOrDefault. The same
    // style is reused for the hint so both share size and color.
    val messageTextStyle = TextStyle(
        color = messageColorScheme.content,
        fontSize = messageStyle.fontSize ?: DefaultChatFontSize,
        fontFamily = FontOptions.getOrDefault(messageStyle.fontFamily)
    )

    // Scroll to the newest attachment when one is added.
    ValueChangedEffect(draft.attachments.size) { old, new ->
        if (new > (old ?: 0)) attachmentsScrollState.animateScrollToItem(new)
    }

    // maxLines = 4 lets the field grow with the text up to four lines and then scroll inside the
    // bubble. Any IME action routes to onSendClick.
    BasicTextField(
        modifier = modifier,
        value = draft.message,
        onValueChange = { onDraftChange(draft.copy(message = it)) },
        enabled = enabled,
        textStyle = messageTextStyle,
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences, imeAction = ImeAction.None),
        keyboardActions = KeyboardActions(onAny = { onSendClick() }),
        singleLine = false,
        maxLines = 4,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(messageColorScheme.content),
        decorationBox = { innerTextField ->
            Column(
                modifier = Modifier
                    .animateContentSize()
                    .heightIn(min = 46.dp)
                    .background(messageColorScheme.background, Shapes.chatBubbleShape(MessageAlignment.End))
                    .clip(Shapes.chatBubbleShape(MessageAlignment.End)),
                verticalArrangement = Arrangement.Center,
            ) {
                // The LazyRow is composed only when attachments exist; otherwise the column holds
                // just the text box, kept at least 46dp tall by heightIn.
                if (draft.attachments.isNotEmpty()) {
                    LazyRow(
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .height(94.dp),
                        state = attachmentsScrollState,
                        contentPadding = PaddingValues(horizontal = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Removal keeps every element except the tapped index. For example, with
                        // [a, b, c], tapping index 1 gives [a, c]. Because it filters by position,
                        // equal attachments elsewhere in the list stay put.
                        itemsIndexed(draft.attachments) { index, attachment ->
                            when (attachment) {
                                is ChatInputBarDraft.Attachment.Image -> {
                                    // Image attachments load as remote thumbnails. Taps are
                                    // ignored while the field is disabled, because enabled is
                                    // passed through as clickable.
                                    ChatBarImage(
                                        onClick = {
                                            onDraftChange(
                                                draft.copy(attachments = draft.attachments.filterIndexed { i, _ -> i != index })
                                            )
                                        },
                                        sourceUrl = attachment.url,
                                        clickable = enabled,
                                        placeholderColor = messageStyle.color.content,
                                    )
                                }
                                else -> Box(
                                    modifier = Modifier
                                        .aspectRatio(1f, matchHeightConstraintsFirst = true)
                                        .background(messageStyle.color.content, CharBarImageShape)
                                        .clip(CharBarImageShape)
                                        .clickable(enabled = enabled) {
                                            // Non-image attachments have no preview, so the whole
                                            // tile is the tap target for removal, using the same
                                            // index filter as images.
                                            onDraftChange(
                                                draft.copy(attachments = draft.attachments.filterIndexed { i, _ -> i != index })
                                            )
                                        },
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // The clear glyph is decorative (null contentDescription); the
                                    // tile's clickable does the work.
                                    Icon(
                                        painter = Icons.clear,
                                        contentDescription = null,
                                        tint = ColorPalette.darkPurple,
                                    )
                                }
                            }
                        }
                    }
                }

                // The hint and the inner text field share one Box, so the hint sits exactly where
                // typed text will begin.
                Box(
                    contentAlignment = Alignment.CenterStart,
                    modifier = Modifier.padding(12.dp)
                ) {
                    // The hint fades out as soon as the field gains focus, even before anything is
                    // typed, and stays hidden while the message is non-empty.
                    androidx.compose.animation.AnimatedVisibility(
                        visible = !focused && draft.message.isEmpty(),
                        enter = fadeIn(),
                        exit = fadeOut(),
                    ) {
                        Text(
                            text = stringResource(R.string.chat_hint_say_hi),
                            maxLines = 1,
                            style = messageTextStyle,
                        )
                    }
                    // Drawn after the hint so the editable text and cursor sit on top of it.
                    innerTextField()
                }
            }
        }
    )
}

/**
 * The entire thumbnail is clickable; the clear badge is only a visual cue and has no click handler
 * of its own.
 */
@Composable
private fun ChatBarImage(
    sourceUrl: Uri,
    clickable: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    placeholderColor: Color? = null,
) {
    // TopStart places the image at the origin; the badge overrides this with its own TopEnd
    // alignment.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // aspectRatio with matchHeightConstraintsFirst makes the width follow the row's fixed
        // height, giving square crops. The background shows behind the image while it loads, using
        // placeholderColor or herePurple when that is null.
        Image(
            source = MediaSource.Remote(sourceUrl, MediaSource.AssetType.ChatAsset),
            contentDescription = null,
            modifier = Modifier
                .aspectRatio(1f, matchHeightConstraintsFirst = true)
                .background(placeholderColor ?: ColorPalette.herePurple, CharBarImageShape)
                .clip(CharBarImageShape)
                .clickable(enabled = clickable, onClick = onClick),
            contentScale = ContentScale.Crop
        )

        // The badge is 16dp with 4dp padding, leaving an 8dp glyph on a white circle. The (4dp,
        // -4dp) offset pushes it out past the top-right corner.
        Icon(
            painter = Icons.clear,
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(4.dp, -4.dp)
                .size(16.dp)
                .background(ColorPalette.white, CircleShape)
                .padding(4.dp),
            tint = ColorPalette.darkPurple,
        )
    }
}

/**
 * Preview with a short message and one image attachment; the callbacks do nothing, so edits and
 * removals have no visible effect here.
 */
@Preview
@Composable
fun ChatInputBarDraftFieldPreview() {
    PreviewSurface(padding = 8.dp) {
        ChatInputBarDraftField(
            draft = ChatInputBarDraft(message = "My Message", attachments = listOf(ChatInputBarDraft.Attachment.Image(Uri.EMPTY))),
            onDraftChange = {},
            onSendClick = {},
            messageStyle = MessageStyle.EMPTY
        )
    }
}
