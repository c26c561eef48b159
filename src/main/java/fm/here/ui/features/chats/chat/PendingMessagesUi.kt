/*
 * Renders the chat's bottom input area and switches between a text input bar and a voice-note
 * recorder based on state.showVoiceRecorderBar. Every user action goes to PendingMessages.State as
 * a PendingMessages.Event through state.send. Apart from remembered callbacks, the only local
 * state is a mutable padding holder in the text branch. Keyboard insets pass through that holder,
 * and its bottom value sets how tall the area under the input bar is, whether that is the
 * quick-reaction row or an empty spacer. A preview draws a dashed placeholder divider on a preview
 * surface.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.design.components.Icon
import fm.here.design.components.SquishableRow
import fm.here.design.components.chat.ChatInputBar
import fm.here.design.components.chat.Reaction
import fm.here.design.padding.consumeContentPadding
import fm.here.design.padding.provideContentPadding
import fm.here.design.padding.rememberMutablePaddingValues
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.dashedBorder
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.consumeTaps

/**
 * Fades from fully transparent at the top to 75% darkPurple at the bottom, so content behind the
 * input bar dims gradually.
 */
private val InputBarScrim = Brush.verticalGradient(
    listOf(
        ColorPalette.darkPurple.copy(alpha = 0f),
        ColorPalette.darkPurple.copy(alpha = .75f),
    )
)

/**
 * The scrim background comes before contentPadding in the modifier chain, so the gradient also
 * covers the padded area. The enabled flag reaches only ChatInputBar, not the reaction controls or
 * the voice-note content.
 */
@Composable
fun PendingMessagesContent(
    state: PendingMessages.State,
    contentPadding: PaddingValues,
    onMessageSent: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Only sends a non-blank draft that is within the size limit.
    val maybeSendAndScroll = remember(state, onMessageSent) {
        {
            // onMessageSent runs only after SendMessages has been dispatched, so a rejected draft
            // changes neither the state nor the caller. The remember keys on both state and
            // onMessageSent so the lambda never holds an outdated reference to either.
            if (!state.draft.isBlank && !state.draft.isTooBig) {
                state.send(PendingMessages.Event.SendMessages)
                onMessageSent()
            }
        }
    }

    // This may be null, so each hide call below uses a safe call and does nothing when no
    // controller exists.
    val keyboardController = LocalSoftwareKeyboardController.current
    // The branch reads its showVoiceRecorder parameter, not the state, so outgoing and incoming
    // content each keep their own value during the transition.
    AnimatedContent(
        targetState = state.showVoiceRecorderBar,
        modifier = modifier
            .consumeTaps()
            .background(InputBarScrim)
            .padding(contentPadding),
        label = "pending messages content"
    ) { showVoiceRecorder ->
        if (!showVoiceRecorder) {
            // This holder is created inside the text branch, so it is made again each time the
            // branch is re-entered. The Column's modifier chain fills it from the IME insets, and
            // its bottom value sets the minimum height of whatever sits below the input bar.
            val imePadding = rememberMutablePaddingValues()
            Column(
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .provideContentPadding(WindowInsets.ime)
                    .consumeContentPadding(imePadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Each attachment or style callback sends its event first and then hides the
                // keyboard. These remembers key on keyboardController as well as state because the
                // lambdas capture both.
                ChatInputBar(
                    draft = state.draft,
                    onDraftChange = remember(state) {
                        { draft -> state.send(PendingMessages.Event.SetDraft(draft)) }
                    },
                    messageStyle = state.messageStyle.toDesign(),
                    onGifClick = remember(state, keyboardController) {
                        {
                            state.send(PendingMessages.Event.OnGifsClick)
                            keyboardController?.hide()
                        }
                    },
                    onRecordClick = remember(state, keyboardController) {
                        {
                            state.send(PendingMessages.Event.OnRecordClick)
                            keyboardController?.hide()
                        }
                    },
                    onPhotosClick = remember(state, keyboardController) {
                        {
                            state.send(PendingMessages.Event.OnPhotosClick)
                            keyboardController?.hide()
                        }
                    },
                    onStyleClick = remember(state, keyboardController) {
                        {
                            state.send(PendingMessages.Event.OnTextStyleClick)
                            keyboardController?.hide()
                        }
                    },
                    onSendClick = remember(maybeSendAndScroll) {
                        { maybeSendAndScroll() }
                    },
                    showRecordButton = state.showVoiceRecordButton,
                    enabled = enabled,
                )
                // heightIn gives the row at least the keyboard's bottom padding, and
                // wrapContentHeight(Top) keeps the reactions at its top edge. For example, with
                // 300dp of padding and 56dp-tall items, the row is 300dp tall and the items sit in
                // its top 56dp.
                if (state.showChatQuickReactions) {
                    SquishableRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp)
                            .heightIn(min = imePadding.calculateBottomPadding())
                            .wrapContentHeight(Alignment.Top),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceEvenly,
                    ) {
                        // Modifier order sets three sizes. The clip and click area span 56dp,
                        // which is the 40dp box plus 8dp padding on each side. The dashed border
                        // traces the 40dp box, and wrapContentSize centers the 20dp glyph inside
                        // it.
                        Icon(
                            painter = Icons.addReaction,
                            contentDescription = null,
                            modifier = Modifier
                                .stickToStart()
                                .clip(RoundedCornerShape(20.dp))
                                .clickable(
                                    role = Role.Button,
                                    onClick = remember(state) {
                                        { state.send(PendingMessages.Event.OnMyStuffClick) }
                                    },
                                )
                                .padding(8.dp)
                                .dashedBorder(
                                    color = ColorPalette.white,
                                    width = 2.dp,
                                    shape = RoundedCornerShape(12.dp),
                                    dashLength = 3.dp
                                )
                                .size(40.dp)
                                .wrapContentSize()
                                .size(20.dp),
                        )

                        // key(reaction) keeps each tile's remembered click lambda tied to its own
                        // reaction when the list changes order or length.
                        state.quickReactions.forEach { reaction ->
                            key(reaction) {
                                // Each tile is 40dp plus 8dp padding per side, so its rounded 12dp
                                // clip and tap area cover 56dp.
                                Reaction(
                                    reaction.toDesign(),
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(12.dp))
                                        .clickable(
                                            onClick = remember(state, reaction) {
                                                { state.send(PendingMessages.Event.OnReactionClick(reaction)) }
                                            }
                                        )
                                        .padding(8.dp)
                                        .size(40.dp)
                                )
                            }
                        }
                    }
                } else {
                    // This keeps the same keyboard-height space when quick reactions are hidden,
                    // so the input bar sits at the same height in both cases.
                    Spacer(Modifier.heightIn(min = imePadding.calculateBottomPadding()))
                }
            }
        } else {
            // The recorder branch gets only the nested voice-note state and two event senders, one
            // to send the recording and one to cancel it.
            PendingVoiceNoteContent(
                state = state.pendingVoiceNoteState,
                onVoiceNoteSend = remember(state) {
                    { state.send(PendingMessages.Event.OnSendVoiceNote) }
                },
                onVoiceNoteCancel = remember(state) {
                    { state.send(PendingMessages.Event.OnRecordCancel) }
                }
            )
        }
    }
}

/**
 * The preview shows a 56 by 32dp dashed outline in hereGray and does not render
 * PendingMessagesContent.
 */
@Composable
@Preview
private fun PendingMessagesPreview() {
    PreviewSurface {
        Divider(
            Modifier
                .padding(top = 8.dp)
                .padding(horizontal = 16.dp)
                .dashedBorder(
                    color = ColorPalette.hereGray,
                    width = 1.dp,
                    shape = RoundedCornerShape(4.dp),
                    dashLength = 3.dp
                )
                .size(56.dp, 32.dp)
        )
    }
}
