/*
 * Renders a chat composer row made of a collapsible group of option buttons, the draft text field,
 * and a send or record action. A remembered showOptions flag starts true. It turns false whenever
 * the shared interaction source emits a focus or press, and only the chevron button turns it back
 * to true. The draft's blank state picks which action button is visible, and its room and size
 * flags decide which attachment buttons appear and whether send is enabled. A private preview
 * drives the bar with local draft and style state.
 */
package fm.here.design.components.chat

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope.SlideDirection
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fm.here.design.components.IconButton
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.MessageColor
import fm.here.design.theme.PreviewSurface
import kotlinx.coroutines.flow.filter

/**
 * A chat input bar.
 * The option buttons (GIF, photos, style) sit at the left of the draft field and collapse behind a
 * single button once the field is focused or pressed; the send or record action shows up at the right
 * depending on whether the draft is blank.
 * @param interactionSource shared with the draft field; its focus and press interactions hide the options.
 */
@Composable
public fun ChatInputBar(
    draft: ChatInputBarDraft,
    onDraftChange: (ChatInputBarDraft) -> Unit,
    messageStyle: MessageStyle,
    onGifClick: () -> Unit,
    onRecordClick: () -> Unit,
    onPhotosClick: () -> Unit,
    onStyleClick: () -> Unit,
    onSendClick: () -> Unit,
    modifier: Modifier = Modifier,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    showRecordButton: Boolean = true,
    enabled: Boolean = true,
) {
    // Remembered across recompositions, so the options stay collapsed until the chevron is tapped;
    // starting true means the options show on first display.
    var showOptions by remember { mutableStateOf(true) }
    // Keyed on interactionSource, so passing a different source restarts collection. The filter
    // ignores unfocus and release events, so leaving the field does not bring the options back.
    LaunchedEffect(interactionSource) {
        interactionSource.interactions
            .filter { it is FocusInteraction.Focus || it is PressInteraction.Press }
            .collect { showOptions = false }
    }
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // Showing the options slides both contents toward End, and hiding them slides toward
        // Start. SizeTransform uses the same spring, so the width change animates and the draft
        // field beside it resizes smoothly instead of jumping.
        AnimatedContent(
            targetState = showOptions,
            transitionSpec = {
                val direction = if (targetState) SlideDirection.End else SlideDirection.Start
                slideIntoContainer(direction, chatOptionsSpring()) togetherWith
                    slideOutOfContainer(direction, chatOptionsSpring()) using
                    SizeTransform { _, _ -> chatOptionsSpring() }
            },
            label = "chat tool options",
        ) { show -> if (show) Row(verticalAlignment = Alignment.CenterVertically) {
            // The GIF and gallery buttons are left out entirely when the draft reports no room, so
            // the collapsed group can hold just the style button.
            if (draft.roomForGif) IconButton(onClick = onGifClick) {
                Icon(Icons.gif, contentDescription = null)
            }
            if (draft.roomForImage) IconButton(onClick = onPhotosClick) {
                Icon(Icons.gallery, contentDescription = null)
            }
            ChatStylesButton(style = messageStyle, onClick = onStyleClick)
            Spacer(Modifier.size(4.dp))
        } else IconButton(onClick = { showOptions = true }) {
            Icon(Icons.chevronRight, contentDescription = null)
        } }
        // This local shadows the caller's modifier, which is applied only to the Row. weight(1f)
        // gives the field whatever width the side buttons leave, and wrapContentWidth(End) lets a
        // shorter field hug the right edge.
        val modifier = Modifier.weight(1f).wrapContentWidth(Alignment.End)
        ChatInputBarDraftField(
            draft, onDraftChange, onSendClick, messageStyle, modifier, enabled, interactionSource = interactionSource,
        )
        // Send and record use opposite isBlank conditions, so typing a first character shrinks the
        // microphone away while send expands in its place.
        AnimatedVisibility(
            visible = !draft.isBlank,
            enter = expandHorizontally() + fadeIn(),
            exit = shrinkHorizontally() + fadeOut(),
        ) {
            val sendChat = Icons.sendChat
            // The blank check is repeated because the content stays composed while its exit
            // animation runs. isTooBig disables send but keeps the button visible.
            val canSend = !draft.isBlank && !draft.isTooBig
            val contentColor = messageStyle.color.content
            ChatActionButton(sendChat, canSend, onSendClick, backgroundColor = messageStyle.color.background, contentColor = contentColor)
        }
        // With showRecordButton false, a blank draft shows no action button at all.
        if (showRecordButton) AnimatedVisibility(
            visible = draft.isBlank,
            enter = expandHorizontally() + fadeIn(),
            exit = shrinkHorizontally() + fadeOut(),
        ) {
            val microphoneOn = Icons.microphoneOn
            val contentColor = messageStyle.color.content
            // Always enabled, unlike send, since recording needs no draft text.
            ChatActionButton(microphoneOn, true, onRecordClick, backgroundColor = messageStyle.color.background, contentColor = contentColor)
        }
    }
}

/**
 * Generic so the same 0.75 damping serves both the IntOffset slides and the IntSize transform; a
 * ratio below 1 gives a slight overshoot.
 */
private fun <T> chatOptionsSpring(): SpringSpec<T> = spring(dampingRatio = .75f)

/**
 * Keeps draft and style in local state: the GIF button attaches a test GIF and the style button
 * picks a random message color.
 */
@Composable private fun ChatInputBarPreview() {
    var draft by remember { mutableStateOf(ChatInputBarDraft.Empty) }
    var style by remember { mutableStateOf(MessageStyle.EMPTY) }
    PreviewSurface {
        // The tall box with the bar aligned to the bottom leaves room above it to watch the width
        // animations.
        Box(Modifier.fillMaxWidth().height(240.dp), Alignment.TopStart) {
            ChatInputBar(
                draft = draft,
                onDraftChange = { draft = it },
                messageStyle = style,
                onGifClick = { draft = draft.withAttachment(ChatInputBarDraft.Attachment.Gif("test")) },
                onRecordClick = { },
                onPhotosClick = { },
                onStyleClick = { style = style.copy(color = MessageColor.all.random()) },
                onSendClick = { },
                Modifier.align(Alignment.BottomCenter)
                    .background(ColorPalette.darkPurple)
                    .fillMaxWidth().padding(8.dp),
            )
        }
    }
}
