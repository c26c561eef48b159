/*
 * Shows the screen for picking friends to call, built from the state of a presenter that the
 * Circuit library pairs with CallFriendsUi. Each friend row reads its selection from the state and
 * reports clicks back through state.send. The title and the bottom bar both depend on how many
 * friends are selected. The bottom bar fades in a room picker carousel when at least one friend is
 * selected and fades to an empty box otherwise.
 */
package fm.here.ui.features.lobby.call

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.immutableListOf
import fm.here.core.features.lobby.data.RoomSummary
import fm.here.design.components.HorizontalDivider
import fm.here.design.components.OnlineStatus
import fm.here.design.components.Scaffold
import fm.here.design.components.TopBar
import fm.here.design.components.profile.UserSummary
import fm.here.design.padding.plus
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R
import fm.here.ui.features.roompicker.RoomPicker
import fm.here.ui.features.roompicker.RoomPickerCarousel
import fm.here.ui.features.roompicker.RoomPickerContentPadding
import fm.here.ui.shared.FriendSelector
import fm.here.ui.shared.SelectableUserRow
import fm.here.uibase.util.rememberUpdatedStateIf
import kotlinx.collections.immutable.PersistentList

/**
 * Circuit entry point for CallFriends.State; it passes everything to CallFriendsContent, so
 * previews can render the same layout without going through Circuit.
 */
object CallFriendsUi : Ui<CallFriends.State> {
    @Composable
    override fun Content(state: CallFriends.State, modifier: Modifier) {
        CallFriendsContent(state, modifier)
    }
}

/**
 * Holds no local state and changes nothing itself; every friend click becomes a CallFriends.Event
 * sent through state.send, and the updated selection comes back in a new state.
 */
@Composable
fun CallFriendsContent(
    state: CallFriends.State,
    modifier: Modifier = Modifier,
) {
    // Scaffold hands each slot a contentPadding. The top bar and the friend list apply it with
    // Modifier.padding, while the bottom bar adds it to the carousel's own padding.
    Scaffold(
        modifier = modifier,
        topBar = { contentPadding ->
            TopBar(
                when {
                    // With nothing selected the plain title is shown; otherwise the format string
                    // gets the selection size, so three selected friends pass 3 as its argument.
                    state.selectedFriends.isEmpty() -> stringResource(R.string.lobby_call_friends_title)
                    else -> stringResource(
                        R.string.lobby_call_friends_title_fmt, state.selectedFriends.size
                    )
                },
                null,
                Modifier.padding(contentPadding)
            )
        },
        bottomBar = { contentPadding ->
            val visibleState by rememberUpdatedStateIf(state.selectedFriends.isNotEmpty(), state)
            AnimatedContent(
                targetState = state.selectedFriends.isNotEmpty(),
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "picker"
            ) { showPicker ->
                if (showPicker) {
                    // Shown only while selectedFriends is non-empty. The room picker state comes
                    // from visibleState, which is read through rememberUpdatedStateIf with that
                    // same condition, not from state directly.
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Separates the carousel from the friend list above it.
                        HorizontalDivider()
                        // The carousel's padding is the scaffold's contentPadding plus
                        // RoomPickerContentPadding, joined by the plus operator from the design
                        // padding package.
                        RoomPickerCarousel(
                            state = visibleState.roomPickerState,
                            modifier = Modifier.animateContentSize(),
                            contentPadding = contentPadding + RoomPickerContentPadding
                        )
                    }
                } else {
                    // An empty full-width box gives AnimatedContent something to fade to and from
                    // when no friend is selected.
                    Box(Modifier.fillMaxWidth())
                }
            }
        },
    ) { contentPadding ->
        FriendSelector(
            friends = state.friends,
            itemContent = {
                SelectableUserRow(
                    user = it,
                    onClick = { state.send(CallFriends.Event.OnFriendClicked(it.id)) },
                    modifier = Modifier.fillParentMaxWidth(),
                    selected = state.selectedFriends.contains(it.id),
                )
            },
            modifier = Modifier.padding(contentPadding),
        )
    }
}

/**
 * Renders four sample friends with no selection and an empty room list, so the plain title and the
 * empty bottom box are what appear.
 */
@Preview
@Composable
fun CallFriendsPreview(
    friends: PersistentList<UserSummary> = immutableListOf(
        UserSummary.EMPTY.copy(
            id = UserId("1"),
            displayName = "Best Friend",
            username = "bff",
            onlineStatus = OnlineStatus.Online
        ),
        UserSummary.EMPTY.copy(
            id = UserId("2"),
            displayName = "Another Friend",
            username = "somedude",
            onlineStatus = OnlineStatus.Offline
        ),
        UserSummary.EMPTY.copy(
            id = UserId("3"),
            displayName = "Met This Person Once",
            username = "um-who-is-this",
        ),
        UserSummary.EMPTY.copy(
            id = UserId("4"),
            displayName = "Sir Not Appearing In This Film",
            username = "montypythonfan",
            onlineStatus = OnlineStatus.Online
        )
    ),
    rooms: PersistentList<RoomSummary> = emptyImmutableList()
) {
    PreviewSurface {
        // Builds on CallFriends.State.EMPTY and replaces only friends, selection and room picker
        // state; any other fields keep their EMPTY values.
        CallFriendsContent(
            state = CallFriends.State.EMPTY.copy(
                friends = friends,
                selectedFriends = emptyImmutableSet(),
                roomPickerState = RoomPicker.State.EMPTY.copy(rooms = rooms)
            )
        )
    }
}
