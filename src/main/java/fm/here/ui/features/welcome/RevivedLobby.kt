package fm.here.ui.features.welcome

import fm.here.core.data.toCore
import android.net.Uri
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import fm.here.api.features.room.service.LocalRoomActivity
import fm.here.api.features.room.service.LocalRoomSummary
import fm.here.api.features.social.service.LocalFriend
import fm.here.api.features.social.service.LocalPerson
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.Url
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.design.components.OnlineStatus
import fm.here.design.components.profile.UserSummary
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.ui.R
import fm.here.ui.features.lobby.boids.UserBoids
import fm.here.ui.features.lobby.boids.rememberUserBoidsState
import fm.here.ui.features.lobby.rooms.RoomTileState
import kotlin.random.Random

/** Height of the boids pane, in dp. */
private const val BOIDS_HEIGHT = 220

/** At or under this many friends, the pane shortens to [FEW_BOIDS_HEIGHT]. */
private const val FEW_BOIDS = 4

/**
 * Pane height in dp when [FEW_BOIDS] or fewer friends are shown, so a small flock does not sit in
 * mostly empty space.
 */
private const val FEW_BOIDS_HEIGHT = 140

/** Most friends [forBoids] puts in the flock. */
private const val MAX_BOIDS = 24

/** Maps a room summary and its activity to the lobby's tile state. */
fun revivedRoomTile(
    summary: LocalRoomSummary,
    title: String,
    activity: LocalRoomActivity?,
    ownUid: String?,
    people: Map<String, LocalPerson>,
): RoomTileState {
    // The user is never in their own crew readout: otherwise every room
    // shows an avatar of "you".
    val crew = activity?.presentIds.orEmpty().filterNot { it == ownUid }.distinct()
    // Fields not set here keep their [RoomTileState.EMPTY] values. With no activity, the crew is
    // empty and callCount is 0.
    return RoomTileState.EMPTY.copy(
        id = BoardId(summary.id),
        title = title,
        // The server's board color when it has one; otherwise a random
        // color, stable per board.
        backgroundColor = summary.backgroundColor?.toCore()
            ?: ColorPalette.randomHereColor(Random(summary.id.hashCode())),
        backgroundUrl = summary.backgroundUrl?.let { Url(it) },
        present = crew.map { UserId(it) }.toImmutableSet(),
        users = crew.associate { id ->
            UserId(id) to revivedUserSummary(id, people[id])
        }.toImmutableMap(),
        userIsOwner = summary.canManage,
        cameraCount = activity?.callCount ?: 0,
    )
}

/** A participant as a [UserSummary], colored stably by id. */
fun revivedUserSummary(id: String, person: LocalPerson?): UserSummary = UserSummary.EMPTY.copy(
    id = UserId(id),
    defaultColor = ColorPalette.randomHereColor(Random(id.hashCode())),
    displayName = (person?.name ?: person?.username)?.takeIf { it.isNotBlank() },
    username = person?.username,
    avatar = person?.avatarUrl?.let { MediaSource.Remote(Uri.parse(it), MediaSource.AssetType.AvatarAsset) },
)


/**
 * Rooms people are actually *in* float to the front — everything else
 * keeps its order behind them. Live calls do not sort; only presence,
 * not counting the user, does.
 */
fun List<LocalRoomSummary>.byActivity(
    activity: Map<String, LocalRoomActivity>,
    ownUid: String?,
): List<LocalRoomSummary> = sortedByDescending { room ->
    activity[room.id]?.presentIds.orEmpty().count { it != ownUid }
}


/**
 * Picks the friends the lobby puts in the flock: online friends first, then
 * by name, capped at [MAX_BOIDS].
 */
fun List<LocalFriend>.forBoids(): List<LocalFriend> = sortedWith(
    compareByDescending<LocalFriend> { it.online }
        .thenBy { (it.person.name ?: it.person.username ?: "").lowercase() },
).take(MAX_BOIDS)


/**
 * The people pane: the user's friends, online first. Taps hand the friend's
 * person to [onFriendClick].
 */
@Composable
fun RevivedFriendBoids(
    friends: List<LocalFriend>,
    onFriendClick: (LocalPerson) -> Unit,
) {
    // Remember keys compare by equality, so an equal friends list skips re-sorting and re-capping.
    val shown = remember(friends) { friends.forBoids() }
    // Built from the capped list, so the flock never holds more than [MAX_BOIDS] birds.
    val ids = remember(shown) {
        shown.map { UserId(it.person.id) }.toImmutableSet()
    }
    // The same id seed as room tiles gives a friend the same color in both places. Only the online
    // status is layered on here.
    val users = remember(shown) {
        shown.associate { friend ->
            UserId(friend.person.id) to revivedUserSummary(friend.person.id, friend.person)
                .copy(onlineStatus = if (friend.online) OnlineStatus.Online else OnlineStatus.Offline)
        }.toImmutableMap()
    }
    // Read here because stringResource is composable and cannot be called inside the semantics
    // block.
    val paneDescription = stringResource(R.string.revived_lobby_friends)
    val boidsState = rememberUserBoidsState(userIds = ids)
    // A tap on an id not in the shown list does nothing. The pane is 140dp for up to 4 shown
    // friends and 220dp from 5 on.
    UserBoids(
        state = boidsState,
        users = users,
        onBoidClick = { id ->
            shown.firstOrNull { it.person.id == id.token }?.let { onFriendClick(it.person) }
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(if (shown.size <= FEW_BOIDS) FEW_BOIDS_HEIGHT.dp else BOIDS_HEIGHT.dp)
            .semantics { contentDescription = paneDescription },
    )
}
