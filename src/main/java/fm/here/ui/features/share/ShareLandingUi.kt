/*
 * Draws the share screen from presenter state: a top bar, a scrolling list of chats to choose
 * from, and a composer with a draft field and a send button at the bottom. The composables only
 * read State fields and report user actions back through state.send with Event values. Selection,
 * sending and reloading are decided by whatever receives those events. ShareLandingUi adapts this
 * to Circuit's Ui interface.
 */
package fm.here.ui.features.share

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.TopBar
import fm.here.design.components.chat.ChatActionButton
import fm.here.design.components.chat.ChatInputBarDraftField
import fm.here.design.components.chat.MessageStyle
import fm.here.design.components.rememberBannerState
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.take
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R
import fm.here.ui.features.chats.ChatSummary
import fm.here.ui.features.chats.chat.ChatsRow
import fm.here.ui.features.share.ShareLanding.Event
import fm.here.ui.features.share.ShareLanding.State
import fm.here.ui.features.welcome.RevivedStateMessage

/**
 * Circuit Ui that passes state and modifier straight to ShareLandingContent, which stays public so
 * the preview can call it without this wrapper.
 */
internal class ShareLandingUi : Ui<ShareLanding.State> {
  @Composable
  override fun Content(state: ShareLanding.State, modifier: Modifier) {
    ShareLandingContent(state, modifier)
  }
}

@Composable
fun ShareLandingContent(
    state: State,
    modifier: Modifier = Modifier,
) {
    val bannerState = rememberBannerState()
    // The string is resolved here because stringResource is composable and cannot run inside the
    // effect's coroutine. Keying the effect on hasInternet reruns it only when connectivity
    // changes, so the banner appears once each time the app goes offline, not on every
    // recomposition.
    val noInternetMessage = stringResource(R.string.disconnected_from_the_internet)
    LaunchedEffect(state.hasInternet) {
        if (!state.hasInternet) {
            bannerState.show(noInternetMessage)
        }
    }

    Scaffold(
        topBar = {
            TopBar(
                "Share",
                { state.send(Event.Dismiss) },
                Modifier.padding(it),
            )
        },
        modifier = modifier,
        bannerState = bannerState,
    ) {
        // Each inset side is applied exactly once: the top here, the horizontal sides as list
        // content padding, and the bottom plus horizontal sides on the composer panel.
        Column(
            modifier = Modifier.padding(it.take(PaddingValuesSides.Top)),
        ) {
            // weight(1f) gives the list all the height the composer leaves free, which keeps the
            // composer pinned at the bottom. selectableGroup groups the rows as one selection set
            // for accessibility.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .selectableGroup(),
                contentPadding = it.take(PaddingValuesSides.Horizontal),
            ) {
                val notice = state.notice
                if (notice != null) {
                    item(key = "notice") {
                        // The refresh label is null unless canReload is true. While chats load,
                        // the action is disabled and the notice shows its own loading state.
                        RevivedStateMessage(
                            text = notice,
                            actionLabel = stringResource(R.string.revived_messages_refresh)
                                .takeIf { state.canReload },
                            actionEnabled = !state.loadingChats,
                            loading = state.loadingChats,
                            onAction = { state.send(Event.Reload) },
                        )
                    }
                }
                // The standalone spinner appears only when there is no notice, because the notice
                // already shows loading. For example, loadingChats true with a notice present adds
                // no spinner item.
                if (state.loadingChats && state.notice == null) {
                    item(key = "loading") {
                        CircularProgressIndicator(Modifier.padding(16.dp))
                    }
                }

                // Rows are keyed by chat id so the selection highlight and its animation stay with
                // the same chat when the list reorders. LazyColumn throws if two chats share an
                // id.
                items(
                    items = state.chats,
                    key = { chat -> chat.id },
                ) { chat ->
                    ChatRow(
                        chat = chat,
                        selected = chat.id == state.selectedChat,
                        onClick = { state.send(Event.SelectChat(chat.id)) },
                        enabled = !state.isSending,
                    )
                }
            }

            Column(
                modifier = Modifier
                    .background(ColorPalette.darkPurple)
                    .padding(it.take(PaddingValuesSides.Bottom + PaddingValuesSides.Horizontal))
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.End,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The keyboard send action checks canSend itself, while the button below
                    // receives canSend as its enabled flag.
                    ChatInputBarDraftField(
                        draft = state.draft,
                        onDraftChange = { state.send(Event.SetDraft(it)) },
                        onSendClick = { if (state.canSend) state.send(Event.Send) },
                        messageStyle = MessageStyle.EMPTY,
                        enabled = !state.isSending,
                        modifier = Modifier.weight(1f),
                    )

                    Box {
                        ChatActionButton(
                            icon = Icons.sendChat,
                            enabled = state.canSend,
                            onClick = { state.send(Event.Send) },
                        )
                        // Drawing the spinner inside the Box with matchParentSize makes it cover
                        // exactly the button's bounds while a send is in progress.
                        if (state.isSending) {
                            CircularProgressIndicator(Modifier.matchParentSize())
                        }
                    }
                }

                // The error line expands into view when hasFailures is true. If error is null, a
                // generic failure message is shown instead.
                AnimatedVisibility(
                    visible = state.hasFailures,
                    enter = expandVertically(),
                    exit = shrinkVertically(),
                ) {
                    Text(
                        text = state.error ?: "Failed to send. Try again",
                        color = ColorPalette.hereOrange,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.W700,
                    )
                }
            }
        }
    }
}

@Composable
private fun ChatRow(
    chat: ChatSummary,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // A selected row gets the emerald background, at 75% alpha while disabled during a send. An
    // unselected row targets the same color at alpha 0, so the animation changes only transparency
    // and never passes through another color.
    val background = ColorPalette.hereEmerald
    val targetColor = if (selected) {
        if (!enabled) background.copy(alpha = .75f) else background
    } else {
        background.copy(alpha = 0f)
    }
    val dimmed by animateColorAsState(
        targetValue = targetColor,
        label = "background",
    )
    // While enabled is false the row still receives taps but drops them, so it looks normal apart
    // from the dimmed background.
    ChatsRow(
        summary = chat,
        onClick = { if (enabled) onClick() },
        modifier = modifier.background(dimmed),
    )
}

/**
 * Renders State.EMPTY at each of the preset screen sizes.
 */
@PreviewScreenSizes
@Composable
fun ShareLandingPreview() {
    PreviewSurface {
        ShareLandingContent(state = State.EMPTY)
    }
}
