/*
 * Shows a horizontal, scrollable picker of chat destinations: an optional direct-message user,
 * groups in common, groups to invite into, and a final "New Group" tile. The public overload reads
 * a ChatPicker.State and turns each tap into a ChatPicker.Event passed to state.send. The internal
 * overload builds the row from plain values and callbacks. Every tile is a ChatPickerItem made of
 * a header, a rounded clickable box and a one-line title, and GroupItem fills that box with a
 * background image and member avatars.
 */
package fm.here.ui.features.chatpicker

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.base.data.UserId
import fm.here.core.data.GroupId
import fm.here.core.data.toImmutableList
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.chat.data.toImageData
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Text
import fm.here.design.components.profile.PackedCircles
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserSummary
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.ui.features.chats.title
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.consumeTaps
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

/**
 * Default padding for both overloads; its top and bottom parts are also added into the row height.
 */
val ChatPickerContentPadding = PaddingValues(24.dp)

private val DefaultItemBackground = ColorPalette.faintWhite
/**
 * Caps the avatars drawn on one group tile, so only the first 10 members appear.
 */
val MaxPackedCircles = 10

@Composable
fun ChatPickerCarousel(
    state: ChatPicker.State,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = ChatPickerContentPadding,
) {
    // Passes the state fields through unchanged and wraps each clicked id in the matching event.
    ChatPickerCarousel(
        dmUser = state.dmUser,
        groupsInCommon = state.groupsInCommon,
        groupsToInvite = state.groupsToInvite,
        invitingToGroup = state.invitingToGroup,
        users = state.users,
        onDmClick = { state.send(ChatPicker.Event.OnDmClick(it)) },
        onGroupInCommonClick = { state.send(ChatPicker.Event.OnGroupInCommonClick(it)) },
        onGroupToInviteClick = { state.send(ChatPicker.Event.OnGroupToInviteClick(it)) },
        onNewGroupClick = { state.send(ChatPicker.Event.OnNewGroupClick) },
        modifier = modifier,
        contentPadding = contentPadding,
    )
}

@Composable
internal fun ChatPickerCarousel(
    dmUser: UserSummary?,
    groupsInCommon: PersistentList<ChatSummary>,
    groupsToInvite: PersistentList<ChatSummary>,
    invitingToGroup: GroupId?,
    users: PersistentMap<UserId, UserSummary>,
    onDmClick: (UserId) -> Unit,
    onGroupInCommonClick: (GroupId) -> Unit,
    onGroupToInviteClick: (GroupId) -> Unit,
    onNewGroupClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = ChatPickerContentPadding,
) {
    // Remembered so the same list state survives recomposition and the effect below can scroll it.
    val rowState = rememberLazyListState()

    // Scroll to beginning whenever content changes.
    LaunchedEffect(dmUser, groupsInCommon, groupsToInvite) {
        // The effect restarts when any of the three keys changes by equality. invitingToGroup and
        // users are not keys, so a spinner or profile update does not jump the row back to the
        // start.
        rowState.animateScrollToItem(0)
    }

    // Fixed row height plus the vertical content padding.
    val topPadding = 164.dp + contentPadding.calculateTopPadding()
    // With the default 24dp padding the row is 164 + 24 + 24 = 212dp tall, which leaves 164dp for
    // items that fill the parent height.
    val bottomPadding = contentPadding.calculateBottomPadding()

    LazyRow(
        // Don't propagate taps to any underlying components
        modifier = modifier.height(topPadding + bottomPadding).consumeTaps(),
        state = rowState,
        contentPadding = contentPadding,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // "Direct:" item label & DM
        dmUser?.let { user ->
            item(
                key = "dm:${user.id}",
                contentType = "dm",
            ) {
                // The title falls back from display name to username to an empty string. An
                // unspecified color draws no background behind the avatar.
                ChatPickerItem(
                    header = "Direct:",
                    title = user.displayName ?: user.username ?: "",
                    onClick = { onDmClick(user.id) },
                    content = { UserAvatar(user, Modifier.aspectRatio(1f)) },
                    color = Color.Unspecified,
                )
            }
        }

        // Each section is added only when it has entries, and a separator goes in only if an
        // earlier section is present.
        if (groupsInCommon.isNotEmpty()) {
            if (dmUser != null) {
                item(contentType = "separator") { Separator() }
            }

            // Only the first group gets the "Groups:" header; later ones pass an empty header, so
            // the label marks the start of the section.
            itemsIndexed(
                items = groupsInCommon,
                key = { _, chat -> "group:${chat.id}" },
                contentType = { _, _ -> "group" },
            ) { index, group ->
                val header = if (index == 0) "Groups:" else ""

                // Groups in common never show a progress spinner.
                GroupItem(header, group, users,
                    onClick = { onGroupInCommonClick(group.groupId) },
                    inProgress = false
                )
            }
        }

        if (groupsToInvite.isNotEmpty()) {
            // Divider / space between groups-in-common & groups-to-invite
            if (dmUser != null || groupsInCommon.isNotEmpty()) {
                item(contentType = "separator") { Separator() }
            }

            itemsIndexed(
                groupsToInvite,
                key = { _, chat -> "group:${chat.id}" },
                contentType = { _, _ -> "group" },
            ) { index, group ->
                val header = if (index == 0) "Groups:" else ""

                // The spinner shows only on the tile whose id equals invitingToGroup; a null id
                // matches no tile.
                GroupItem(header, group, users,
                    onClick = { onGroupToInviteClick(group.groupId) },
                    inProgress = invitingToGroup == group.groupId
                )
            }
        }

        // Space between groups-to-invite & new groups
        if (dmUser != null || groupsInCommon.isNotEmpty() || groupsToInvite.isNotEmpty()) {
            // When all three sections are empty, the New Group tile stands alone with no leading
            // separator.
            item(contentType = "separator") { Separator() }
        }

        // "New Group:" label & placeholder to create a new group
        item(
            key = "new group",
            contentType = "new group",
        ) {
            // A placeholder tile with no title and no content, only the faint background and the
            // click.
            ChatPickerItem(
                header = "New Group:",
                title = "",
                onClick = onNewGroupClick,
                modifier = Modifier.fillParentMaxHeight(),
                content = { },
                color = ColorPalette.faintWhite,
            )
        }
    }
}

@Preview
@Composable
fun ChatPickerCarouselPreview() {
    // The preview draws an empty surface with no carousel inside.
    PreviewSurface {
    }
}

/**
 * Builds a group tile from a ChatSummary. The title comes from chat.title with the users map, and
 * the box holds the background and avatars.
 */
@Composable
private fun LazyItemScope.GroupItem(
    header: String,
    chat: ChatSummary,
    users: PersistentMap<UserId, UserSummary>,
    onClick: () -> Unit,
    inProgress: Boolean,
) = ChatPickerItem(
    header = header,
    title = chat.title(users),
    onClick = onClick,
    modifier = Modifier.fillParentMaxHeight(),
    color = DefaultItemBackground,
    inProgress = inProgress,
) {
    // The theme skin background wins over the legacy background; if both are null, no image is
    // drawn.
    val backgroundAsset =
        chat.theme?.skin?.background?.toImageData() ?:
        chat.backgroundLegacy

    backgroundAsset?.let {
        // Cropped to fill the whole rounded box behind the avatars.
        Image(
            source = it.toDesign(MediaSource.AssetType.RoomAsset),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop,
            alignment = Alignment.Center,
        )
    }

    // Seeding with chat.id's hash gives the same circle layout for a chat on every recomposition.
    // A member missing from users gets no avatar, because the let yields nothing.
    PackedCircles(
        items = chat.members.all().take(MaxPackedCircles).toImmutableList(),
        modifier = Modifier.matchParentSize().padding(16.dp),
        randomSeed = chat.id.hashCode(),
        itemContent = { userId -> users[userId]?.let { UserAvatar(it, Modifier.fillMaxSize()) } },
    )
}

@Composable
internal fun LazyItemScope.Separator() {
    // A 1dp vertical pill line as tall as the row.
    Box(Modifier
        .width(1.dp)
        .fillParentMaxHeight()
        .background(
            color = ColorPalette.faintWhite,
            shape = Shapes.pill
        ))
}

@Composable
private fun LazyItemScope.ChatPickerItem(
    header: String,
    title: String,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    inProgress: Boolean = false,
    content: @Composable BoxScope.() -> Unit = {},
) {
    // One interaction source is shared: the clickable column reports presses, and the inner box
    // draws the indication, so only the image area shows feedback.
    val interactionSource = remember { MutableInteractionSource() }

    // The height is fixed first and width = 0.6 × height, so a 164dp tile is about 98dp wide. The
    // null fade specs leave only placement changes animated.
    Column(
        modifier = modifier
            .animateItem(fadeInSpec = null, fadeOutSpec = null)
            .aspectRatio(0.6f, matchHeightConstraintsFirst = true)
            .clickable(
                interactionSource = interactionSource,
                indication = null, // Indication is drawn on the inner box
                onClick = onClick,
            ),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = header,
            modifier = Modifier.fillMaxWidth(),
            color = ColorPalette.halfWhite,
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
            maxLines = 1,
        )

        // weight(1f) gives the box whatever height is left after the two texts and 8dp spacing.
        // The same rounded shape is used for background and clip, so content and indication stay
        // inside the corners.
        Box(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(color, RoundedCornerShape(16.dp))
                .clip(RoundedCornerShape(16.dp))
                .indication(interactionSource, LocalIndication.current),
            contentAlignment = Alignment.Center,
            content = {
                content()

                if (inProgress) {
                    // Drawn after content, so the spinner sits centered on top of the image and
                    // avatars.
                    CircularProgressIndicator(Modifier.size(24.dp))
                }
            }
        )

        // The title is centered on a single line under the box.
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth(),
            fontSize = 10.sp,
            fontWeight = FontWeight.W700,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}
