/*
 * Renders the message options sheet from ChatMessageOptions.State: an optional scrolling list of
 * who reacted with what, above a panel holding delete and save buttons and a row of quick
 * reactions. Every user action is forwarded as a ChatMessageOptions.Event through state.send, and
 * the UI keeps only scroll position and remembered values of its own. One padding holder is
 * consumed by the outer column and handed to children side by side, so the top inset goes to
 * whichever section is drawn first and the bottom inset goes to the action panel.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.core.data.ReactionOption
import fm.here.core.data.toImmutableList
import fm.here.core.features.emoji.data.Emote
import fm.here.core.features.profile.UserProfileManager
import fm.here.design.components.Button
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.IconButton
import fm.here.design.components.Text
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserRow
import fm.here.design.components.profile.UserSummary
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.consumeContentPadding
import fm.here.design.padding.plus
import fm.here.design.padding.rememberMutablePaddingValues
import fm.here.design.padding.take
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.ripple
import fm.here.ui.R
import fm.here.uicore.data.toDesign
import kotlinx.collections.immutable.PersistentList

/**
 * Circuit Ui entry point that only delegates; ChatMessageOptionsContent is also called directly by
 * the preview at the end of this file.
 */
data object ChatMessageOptionsUi : Ui<ChatMessageOptions.State> {
  @Composable
  override fun Content(state: ChatMessageOptions.State, modifier: Modifier) {
    ChatMessageOptionsContent(state, modifier)
  }
}

/**
 * Background that marks the current user's own rows in ReactionRow.
 */
internal val SelectedColor = ColorPalette.herePurple

@Composable
internal fun ChatMessageOptionsContent(state: ChatMessageOptions.State, modifier: Modifier = Modifier) {
    // Filled by consumeContentPadding on the column below; each child takes only specific sides
    // with take, so every inset side is applied in exactly one place.
    val contentPadding = rememberMutablePaddingValues()
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(ColorPalette.darkPurple)
            .consumeContentPadding(contentPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (state.reactions.isNotEmpty()) {
            val listState = rememberLazyListState()
            // Recomputed only when the reactions list changes. For example, if the user goes from
            // one reaction to two, the count changes from 1 to 2 and the effect below restarts.
            val userReactionCount = remember(state.reactions) {
                state.reactions.count { it.userId == state.userId }
            }
            // scroll back to the top whenever the own reaction count changes
            LaunchedEffect(userReactionCount) {
                // This also runs once on first composition, when the list is already at item 0.
                listState.animateScrollToItem(0)
            }

            // Weighted children are measured after unweighted ones, so with fill = false the list
            // takes its content height but at most the space the action panel leaves.
            LazyColumn(
                Modifier
                    .fillMaxWidth()
                    // only consume top padding
                    .padding(contentPadding.take(PaddingValuesSides.Top) + PaddingValues(top = 16.dp))
                    .weight(1f, fill = false)
                    .animateContentSize(),
                listState,
                // consume horizontal padding
                contentPadding = contentPadding.take(PaddingValuesSides.Horizontal) + PaddingValues(
                    horizontal = 16.dp,
                ) + PaddingValues(bottom = 16.dp),
            ) {
                // Empty keyed item that always sits at index 0; lazy lists keep the first visible
                // item's key in place across updates, so rows inserted at the top appear above the
                // viewport top rather than shifting the view.
                item(key = "stable sort") {}

                // Rows are keyed by ReactionRow.key, the same value reactionInProgress is compared
                // with. While any reaction is pending, every row is disabled and only the row with
                // the matching key shows a spinner. Both the row tap and the reaction tap send
                // OnEmojiClick with that row's reaction.
                items(state.reactions, key = { it.key }, contentType = { "reaction" }) { item ->
                    ReactionRow(
                        item,
                        isOwn = item.userId == state.userId,
                        enabled = state.reactionInProgress == null,
                        inProgress = state.reactionInProgress == item.key,
                        onClick = { state.send(ChatMessageOptions.Event.OnEmojiClick(item.reaction)) },
                        onReactionClick = { state.send(ChatMessageOptions.Event.OnEmojiClick(item.reaction)) },
                    )
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(ColorPalette.faintWhite)
                .let { if (state.reactions.isEmpty()) it.padding(contentPadding.take(PaddingValuesSides.Top)) else it }
                .padding(contentPadding.take(PaddingValuesSides.Bottom))
                .padding(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // While deleteInProgress is true, the button is disabled and shows progress, so
            // repeated taps can't send Delete again.
            if (state.canDelete) {
                Button(
                    onClick = { state.send(ChatMessageOptions.Event.Delete) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(contentPadding.take(PaddingValuesSides.Horizontal))
                        .padding(horizontal = 16.dp),
                    enabled = !state.deleteInProgress,
                    color = ColorPalette.hereRed,
                    contentColor = ColorPalette.white,
                    progressIndicator = state.deleteInProgress,
                ) {}
            }

            if (state.canSave) {
                Button(
                    onClick = { state.send(ChatMessageOptions.Event.Save) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(contentPadding.take(PaddingValuesSides.Horizontal))
                        .padding(horizontal = 16.dp),
                    enabled = state.saveState == ChatMessageOptions.SaveState.Idle,
                    progressIndicator = state.saveState == ChatMessageOptions.SaveState.InProgress,
                ) {
                    val text = when (state.saveState) {
                        ChatMessageOptions.SaveState.Idle -> stringResource(R.string.chat_save_message)
                        ChatMessageOptions.SaveState.InProgress -> stringResource(R.string.chat_saving_message)
                        ChatMessageOptions.SaveState.Success -> stringResource(R.string.chat_saved_message)
                        ChatMessageOptions.SaveState.Failure -> stringResource(R.string.chat_save_message_failed)
                    }
                    Text(text)
                }
            }

            // Quick react
            val reactionInProgress = state.reactionInProgress?.takeIf { it.first == state.userId }?.second
            // reactionInProgress is a pair whose first value is a user id, and only the current
            // user's pending option (its second value) is passed here, so another user's pending
            // reaction shows no spinner in this row. isReacted scans all reaction rows on each
            // call.
            RecentReactionsRow(
                quickReactions = state.quickReactions,
                reactionInProgress = reactionInProgress,
                isReacted = { reaction ->
                    state.reactions.any { it.userId == state.userId && it.reaction == reaction }
                },
                onEmojiClick = { state.send(ChatMessageOptions.Event.OnEmojiClick(it)) },
                onAddEmojiClick = { state.send(ChatMessageOptions.Event.ShowEmojiPicker) },
                contentPadding = contentPadding.take(PaddingValuesSides.Horizontal) + PaddingValues(horizontal = 16.dp),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Draws one reactor row: the avatar, which falls back to UserSummary.EMPTY when user is null, then
 * the names, then the reaction as its own 48dp tap target. Modifier order matters. The outer 8dp
 * padding comes first, the highlight and the clip share the 20dp shape, the row click sits inside
 * the clip so its ripple is rounded, and the inner 8dp padding keeps content off the highlight
 * edge.
 */
@Composable
internal fun ReactionRow(
    item: ChatMessageOptions.ReactionRow,
    isOwn: Boolean,
    enabled: Boolean,
    inProgress: Boolean,
    onClick: () -> Unit,
    onReactionClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    UserRow(
        modifier = modifier
            .padding(8.dp)
            .then(if (isOwn) Modifier.background(SelectedColor, RoundedCornerShape(20.dp)) else Modifier)
            .clip(RoundedCornerShape(20.dp))
            .clickable(enabled, onClick = onClick)
            .padding(8.dp),
        avatar = {
            UserAvatar(
                item.user ?: UserSummary.EMPTY,
                Modifier.size(48.dp),
                borderWidth = 1.dp,
                borderColor = ColorPalette.white,
            )
        },
        displayName = item.user?.displayName,
        username = item.user?.username,
        actions = {
            val interactionSource = remember { MutableInteractionSource() }
            Box(
                Modifier
                    .size(48.dp)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = ripple(bounded = false, radius = 32.dp),
                        enabled = enabled,
                        onClick = onReactionClick,
                    ),
                contentAlignment = Alignment.Center,
                propagateMinConstraints = true,
            ) {
                // Emoji text is drawn at 32sp with unbounded wrapContentSize, so a glyph wider
                // than the 48dp box is not cut to its constraints. An emote loads its URL as a
                // chat asset image.
                when (val react = item.reaction) {
                    is ReactionOption.EmojiOption -> {
                        Text(
                            react.emoji.value,
                            Modifier.wrapContentSize(unbounded = true),
                            fontSize = 32.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                    is ReactionOption.EmoteOption -> {
                        Image(react.emote.url.toDesign(MediaSource.AssetType.ChatAsset), null)
                    }
                }

                // Drawn in the same Box on top of the reaction while this row's key matches the
                // pending one.
                if (inProgress) {
                    CircularProgressIndicator(Modifier.size(24.dp))
                }
            }
        },
    )
}

/**
 * With reverseLayout = true the row lays items out from the trailing edge, so the add-emoji
 * button, the first item, sits at the end and the quick reactions follow it toward the start in
 * list order.
 */
@Composable
private fun RecentReactionsRow(
    quickReactions: PersistentList<ReactionOption>,
    reactionInProgress: ReactionOption?,
    isReacted: (ReactionOption) -> Boolean,
    onEmojiClick: (ReactionOption) -> Unit,
    onAddEmojiClick: () -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    LazyRow(
        modifier.height(64.dp),
        contentPadding = contentPadding,
        reverseLayout = true,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        item {
            // Square button filling the row's full 64dp height.
            IconButton(onClick = onAddEmojiClick, modifier = Modifier.fillParentMaxHeight().aspectRatio(1f)) {}
        }

        // Each option is its own key, and lazy list keys must be unique, so quickReactions must
        // not contain the same option twice.
        items(quickReactions, key = { it }) {
            val isReacted = isReacted(it)
            val inProgress = it == reactionInProgress
            // Disabled when the current user already has this reaction or when it is the one being
            // sent; a tap passes the option to onEmojiClick.
            IconButton(onClick = { onEmojiClick(it) }, enabled = !isReacted && !inProgress) {
                if (inProgress) {
                    CircularProgressIndicator(Modifier.size(24.dp))
                }
            }
        }
    }
}

// previews

@Composable
fun ChatMessageOptionsPreview(
    canDelete: Boolean = true,
    reactions: PersistentList<ChatMessageOptions.ReactionRow> = run {
        // Builds up to seven rows: up to three default emoji reactions from the preview user, the
        // same ones from a second user, and one emote reaction from a third user.
        val previewUser = UserSummary.EMPTY.copy(displayName = "Preview User", username = "previewer")
        val ownReactions = UserProfileManager.defaultReactions.values.take(3)
            .map { ChatMessageOptions.ReactionRow(previewUser, ReactionOption.EmojiOption(it)) }
            .toImmutableList()
        val otherUser = UserSummary.EMPTY.copy(UserId("other"), displayName = "Other User", username = "other")
        val otherReactions = UserProfileManager.defaultReactions.values.take(3)
            .map { ChatMessageOptions.ReactionRow(otherUser, ReactionOption.EmojiOption(it)) }
            .toImmutableList()
        // Persistent lists return new lists from addAll and add, so this chain's result is the
        // combined list, and ownReactions itself stays unchanged.
        ownReactions
            .addAll(otherReactions)
            .add(
                ChatMessageOptions.ReactionRow(
                    UserSummary.EMPTY.copy(UserId("foo"), displayName = "Foo", username = "foo"),
                    ReactionOption(Emote.EMPTY),
                ),
            )
    },
) {
    // State.EMPTY supplies every other field, and the quick reactions are all the default
    // reactions wrapped as ReactionOption.
    PreviewSurface {
        ChatMessageOptionsContent(
            ChatMessageOptions.State.EMPTY.copy(
                canDelete = canDelete,
                quickReactions = UserProfileManager.defaultReactions.values
                    .map { ReactionOption(it) }
                    .toImmutableList(),
                reactions = reactions,
            ),
        )
    }
}
