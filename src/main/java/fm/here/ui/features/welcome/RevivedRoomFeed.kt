/*
 * Turns a saved room snapshot into screen content: it maps each snapshot message to a live feed
 * item, gathers everyone seen in the room into a uid-keyed map, and composes a message feed and a
 * people bar from them. RevivedRoomFeed runs every message through revivedFeedItem and looks up
 * each author in a uid-keyed summary map, the same shape revivedRoomPeople returns.
 * RevivedRoomPeopleBar reads the same kind of map and picks its faces in the order
 * membersHereFirst gives. No state is shared: each composable recomputes its derived lists through
 * remember when its inputs change.
 */
package fm.here.ui.features.welcome

import fm.here.core.data.toCore
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.api.features.room.service.LocalRoomSnapshot
import fm.here.api.features.room.service.LocalSnapshotMember
import fm.here.api.features.room.service.LocalSnapshotMessage
import fm.here.api.features.room.service.LocalSnapshotReaction
import fm.here.api.features.social.service.LocalChatReaction
import fm.here.api.features.social.service.LocalPerson
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.FeedItemId
import fm.here.core.data.FontSize
import fm.here.core.data.MessageStyle
import fm.here.core.data.Url
import fm.here.core.data.toImmutableList
import fm.here.core.features.room.data.FeedItem
import fm.here.ui.features.room.feed.FeedItem as FeedItemCard
import fm.here.design.components.Button
import fm.here.design.components.Text
import fm.here.design.components.profile.UserAvatarStack
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Shapes
import fm.here.ui.R

import kotlinx.datetime.Instant

/** Max avatars stacked in the people bar. */
private const val MAX_FACES = 8

/** Message types that become image items when they carry an image URL. */
private val IMAGE_TYPES = setOf("image", "gif", "sticker")

/** Only text and image items take reactions. */
private val FeedItem.takesReactions: Boolean
    get() = this is FeedItem.Text || this is FeedItem.Image

/**
 * Best-effort mapping of one snapshot message to the live [FeedItem] shape. A type
 * without its own item, or a text message without usable text, becomes a text item
 * showing [fallbackText].
 */
fun revivedFeedItem(roomId: String, message: LocalSnapshotMessage, fallbackText: String): FeedItem {
    val id = FeedItemId(message.id)
    // Reactions are built for every message, but only the image and text branches below keep them,
    // so system and outside-reaction items always drop theirs.
    val reactions = revivedReactions(message.reactions.map { it.toChatReaction() }).toImmutableList()
    val room = BoardId(roomId)
    val revivedCreator = message.creatorId?.let(::UserId)
    // A missing creator or timestamp stays null on the item rather than failing; the timestamp is
    // read as epoch milliseconds.
    val revivedCreatedAt = message.createdAtMs?.let(Instant::fromEpochMilliseconds)
    val revivedText = message.text
    // Non-null only for an "outside-reaction" with non-blank text; such a message with blank or
    // null text falls through to the text branch and shows fallbackText, because its type is not
    // "text".
    val systemReaction = message.text?.takeIf { message.type == "outside-reaction" && it.isNotBlank() }
    val revivedImageUrl = message.imageUrl
    // The branches are checked top to bottom, and the first match wins.
    return when {
        // System rows keep their text as is.
        message.type == "system" -> FeedItem.System.EMPTY.copy(
            id = id,
            roomId = room,
            creatorId = revivedCreator,
            createdAt = revivedCreatedAt,
            text = revivedText,
        )

        // The reaction text is kept as is, with no reactions or style attached.
        systemReaction != null -> FeedItem.OutsideReaction.EMPTY.copy(
            id = id,
            roomId = room,
            creatorId = revivedCreator,
            createdAt = revivedCreatedAt,
            text = systemReaction,
        )

        // The image branch needs both a listed type and a URL: a "gif" with a URL becomes an image
        // item, while a "gif" without one falls to the text branch and shows fallbackText.
        message.type in IMAGE_TYPES && revivedImageUrl != null -> FeedItem.Image.EMPTY.copy(
            id = id,
            roomId = room,
            creatorId = revivedCreator,
            createdAt = revivedCreatedAt,
            reactions = reactions,
            url = Url(revivedImageUrl),
        )

        // Everything else stays a plain text line.
        else -> FeedItem.Text.EMPTY.copy(
            id = id,
            roomId = room,
            creatorId = revivedCreator,
            createdAt = revivedCreatedAt,
            reactions = reactions,
            text = message.text?.takeIf { message.type == "text" && it.isNotBlank() } ?: fallbackText,
            style = message.style?.let { st ->
                MessageStyle(
                    background = st.background?.toCore(),
                    content = st.color?.toCore(),
                    fontFamily = st.fontFamily,
                    fontSize = st.fontSize?.let { FontSize(it.spValue) },
                )
            },
        )
    }
}

/**
 * The arguments are positional, so they rely on LocalChatReaction's constructor taking creator,
 * name, reaction, custom reaction and image URL in that order.
 */
fun LocalSnapshotReaction.toChatReaction(): LocalChatReaction = LocalChatReaction(
    creator,
    creatorName,
    reaction,
    customReaction,
    imageUrl,
)

/**
 * The room's cast keyed by uid: members, message authors and camera seats, as
 * user summaries.
 */
fun revivedRoomPeople(
    snapshot: LocalRoomSnapshot,
    people: Map<String, LocalPerson> = emptyMap(),
): Map<String, UserSummary> =
    revivedRoomPersons(snapshot, people).mapValues { (id, person) ->
        revivedUserSummary(id, person)
    }

/**
 * The same cast as [LocalPerson]s. A later sighting of a uid overrides the earlier
 * one, falling back to what is already known about it.
 */
fun revivedRoomPersons(
    snapshot: LocalRoomSnapshot,
    people: Map<String, LocalPerson> = emptyMap(),
): Map<String, LocalPerson> {
    // The map keeps each uid at the position where it was first added; later sightings replace the
    // value but not the position.
    val persons = LinkedHashMap<String, LocalPerson>()
    fun add(id: String?, name: String?, avatar: String?) {
        if (id == null) return
        // Entries already collected take priority over the caller's map. The caller's entry is
        // used only for the first sighting of a uid and is carried forward from there.
        val base = persons[id] ?: people[id]
        persons[id] = LocalPerson(
            id = id,
            name = name?.takeIf(String::isNotBlank) ?: base?.name,
            username = base?.username,
            avatarUrl = avatar ?: base?.avatarUrl,
        )
    }
    // The order is members, then message authors, then camera seats. For example, a member with no
    // name who also wrote a message named "x" ends up as "x".
    snapshot.members.forEach { add(it.id, it.name, it.avatarUrl) }
    snapshot.messages.forEach { add(it.creatorId, it.authorName, it.authorAvatarUrl) }
    // Camera seats pass no avatar, so they keep whatever avatar an earlier sighting or the
    // caller's map supplied.
    snapshot.elements.filter { it.type == "CameraElement" }.forEach { add(it.userId, it.userName, null) }
    return persons
}

/** Members currently viewing on mobile or web come first. */
fun LocalRoomSnapshot.membersHereFirst(): List<LocalSnapshotMember> =
    members.sortedByDescending { it.isViewingOnMobile == true || it.isViewingOnWeb == true }

/** The room's message history as a reversed feed, or a notice when there is none. */
@Composable
fun RevivedRoomFeed(
    snapshot: LocalRoomSnapshot,
    ownUid: String?,
    /** Per-uid summaries for the authors' avatars. */
    people: Map<String, UserSummary>,
    /** Called with a uid when an avatar is tapped. */
    onAvatarClick: (String) -> Unit = {},
    /** Long-press on a message. */
    onMessageLongClick: ((String) -> Unit)? = null,
    /** Double-tap on a message. */
    onMessageDoubleClick: ((String) -> Unit)? = null,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ColorPalette.darkPurple),
        contentAlignment = Alignment.TopStart,
    ) {
        // With no messages, only the notice is shown, so the older-history label is not shown
        // either, even if the snapshot has more.
        if (snapshot.messages.isEmpty()) {
            RevivedStateMessage(
                text = stringResource(R.string.revived_messages_empty),
            )
        } else {
            // Any message that cannot be shown as its own kind of item is displayed with this
            // text.
            val unsupported = stringResource(R.string.revived_unsupported_message)
            val shortened = stringResource(R.string.revived_text_shortened)
            // Rebuilt only when the room, its messages or the localized texts change.
            val feedItems = remember(
                snapshot.room.id,
                snapshot.messages,
                unsupported,
                shortened,
            ) {
                snapshot.messages.map { message ->
                    val item = revivedFeedItem(snapshot.room.id, message, unsupported)
                    // The marker is added to any text item built from a truncated message,
                    // including one that shows the fallback text. For example, "hi" becomes "hi",
                    // a blank line, then the shortened notice. Truncated image items are left
                    // unchanged.
                    if (message.textTruncated && item is FeedItem.Text) {
                        item.copy(
                            text = item.text + "\n\n" + shortened,
                        )
                    } else {
                        item
                    }
                }
            }
            val values = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
            // Because the layout is reversed, the first list element is drawn at the bottom, so
            // the snapshot's messages are expected newest first.
            androidx.compose.foundation.lazy.LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = values,
                // Newest message at the bottom, older history above.
                reverseLayout = true,
            ) {
                // Keys come from message ids, and Compose rejects duplicate keys within one list,
                // so ids must be unique in the snapshot. Content type is the item's class, so only
                // items of the same kind reuse each other's composition.
                items(
                    feedItems,
                    key = { it.id },
                    contentType = { it.javaClass },
                ) { item ->
                    // Double-tap and long-press act only on items that take reactions.
                    FeedItemCard(
                        item = item,
                        user = item.creatorId?.let { people[it.token] },
                        isOwn = item.creatorId != null && item.creatorId?.token == ownUid,
                        onAvatarClick = { item.creatorId?.let { onAvatarClick(it.token) } },
                        onMessageClick = {},
                        onMessageLongClick = { if (item.takesReactions) onMessageLongClick?.invoke(item.id.token) },
                        onMessageDoubleClick = { if (item.takesReactions) onMessageDoubleClick?.invoke(item.id.token) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .animateItem(
                                fadeInSpec = tween(durationMillis = 260, easing = EaseOut),
                                fadeOutSpec = null,
                                placementSpec = spring(
                                    stiffness = Spring.StiffnessMedium,
                                    visibilityThreshold = IntOffset.VisibilityThreshold,
                                ),
                            ),
                    )
                }

                // Marks that older history exists beyond the snapshot.
                if (snapshot.hasMore.messages) {
                    // Added after the messages in a reversed list, this label is drawn at the very
                    // top, above the oldest message.
                    item(key = "older") {
                        RevivedOlderLabel()
                    }
                }
            }
        }
    }
}

/**
 * The people bar: a tappable faces+count pill that calls [onMembersClick], plus an
 * invite button when [onInviteClick] is given.
 */
@Composable
fun RevivedRoomPeopleBar(
    snapshot: LocalRoomSnapshot,
    people: Map<String, UserSummary>,
    onMembersClick: () -> Unit,
    onInviteClick: (() -> Unit)?,
) {
    val memberCount = snapshot.members.size
    // Faces are taken from the first eight ordered members before dropping those without a
    // summary. For example, if 3 of those eight are missing from people, only 5 faces show even
    // when the room has more members.
    val faces = remember(snapshot.members, people) {
        snapshot.membersHereFirst().take(MAX_FACES)
            .mapNotNull { people[it.id] }.toImmutableList()
    }
    val description = stringResource(R.string.revived_room_members)
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This pill takes all the width the invite button leaves. Inside it, the unweighted count
        // text is measured first, and the avatar stack gets whatever space remains, up to its own
        // size.
        Row(
            modifier = Modifier
                .weight(1f)
                .clip(Shapes.pill)
                .clickable(
                    onClickLabel = description,
                    role = Role.Button,
                    onClick = onMembersClick,
                )
                .padding(6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When no member resolves to a summary, the stack is omitted and the pill shows only
            // the count.
            if (faces.isNotEmpty()) {
                UserAvatarStack(
                    users = faces,
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .height(36.dp),
                    borderWidth = 2.dp,
                )
            }
            Text(
                text = when {
                    // With no members, a dedicated empty text is shown. Otherwise "+" is appended
                    // when the snapshot has more members; for example, 12 listed members with more
                    // available show the 12-member plural followed by "+".
                    memberCount == 0 -> stringResource(R.string.revived_room_members_empty)
                    else -> pluralStringResource(
                        R.plurals.revived_room_member_count,
                        memberCount,
                        memberCount,
                    ) + if (snapshot.hasMore.members) "+" else ""
                },
                fontSize = 14.sp,
                fontWeight = FontWeight.W600,
                maxLines = 1,
            )
        }
        // The invite button appears only when a callback is given, so passing null hides it.
        if (onInviteClick != null) {
            Button(
                onClick = onInviteClick,
                modifier = Modifier.heightIn(min = 36.dp),
                color = ColorPalette.herePurple,
            ) {
                RevivedInviteLabel()
            }
        }
    }
}

/** Marks that the snapshot holds only the latest messages. */
@Composable
private fun RevivedOlderLabel() {
    // Centered across the full width so it sits apart from the message bubbles.
    Text(
        stringResource(R.string.revived_latest_messages_only),
        modifier = Modifier.fillMaxWidth().padding(8.dp),
        fontSize = 12.sp,
        textAlign = TextAlign.Center,
    )
}

/**
 * The invite button's label, using the same size and weight as the member count text.
 */
@Composable
private fun RevivedInviteLabel() {
    Text(stringResource(R.string.revived_share_room_link), fontSize = 14.sp, fontWeight = FontWeight.W600)
}
