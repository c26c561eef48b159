/*
 * Draws the add-friends sheet from presenter state: a title that counts the selected friends, a
 * list of friends whose rows toggle selection, and an Add button that shows only while something
 * is selected. Selection, membership and progress all come from the state, and each tap goes back
 * as an event through state.send, so the UI keeps no state of its own. A preview feeds the same
 * content a hand-built state whose selection toggles locally.
 */
package fm.here.ui.features.groups.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.immutableListOf
import fm.here.core.data.toImmutableSet
import fm.here.core.features.lobby.data.RoomSummary
import fm.here.design.components.Button
import fm.here.design.components.OnlineStatus
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.TopBar
import fm.here.design.components.profile.UserSummary
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.take
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R
import fm.here.ui.shared.FriendSelector
import fm.here.ui.shared.SelectableUserRow
import kotlinx.collections.immutable.PersistentList

/**
 * A single object works for every sheet because it reads nothing but the state it is given.
 */
object GroupAddFriendsUi : Ui<GroupAddFriends.State> {
    @Composable
    override fun Content(state: GroupAddFriends.State, modifier: Modifier) {
        GroupPickFriendsContent(state = state, modifier = modifier)
    }
}

/**
 * Scaffold passes its inner padding to each slot as it. The top bar and the bottom bar apply all
 * of it. The friend list applies only the top side as a modifier and passes the bottom and
 * horizontal sides on as contentPadding.
 */
@Composable
private fun GroupPickFriendsContent(state: GroupAddFriends.State, modifier: Modifier = Modifier) {
    val backdrop = ColorPainter(ColorPalette.darkPurple)
    Scaffold(
        modifier = modifier,
        topBar = {
            TopBar(
                {
                    // With no selection the title is the plain string. With, say, 2 friends
                    // selected the formatted string receives the count 2.
                    Text(
                        when (state.selectedFriends.isEmpty()) {
                            true -> stringResource(R.string.pick_friends_title)
                            false -> stringResource(
                                R.string.pick_friends_title_fmt,
                                state.selectedFriends.size
                            )
                        },
                    )
                },
                Modifier.padding(it),
            )
        },
        bottomBar = {
            AnimatedVisibility(
                visible = state.selectedFriends.isNotEmpty(),
                modifier = Modifier
                    .padding(it)
                    .padding(16.dp)
                    .fillMaxWidth(),
                enter = fadeIn() + scaleIn(
                    animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy),
                    initialScale = .8f,
                ),
                exit = fadeOut() + scaleOut(targetScale = .8f)
            ) {
                // The button is disabled while state.inProgress is true. Its onClick is remembered
                // per state instance, so each new state object produces a new lambda that sends to
                // that state's send.
                Button(
                    modifier = Modifier.fillMaxWidth(),
                    color = ColorPalette.herePurple,
                    contentColor = ColorPalette.white,
                    enabled = !state.inProgress,
                    onClick = remember(state) {
                        { state.send(GroupAddFriends.Event.OnAddMembersClick) }
                    },
                ) {
                    Text("Add")
                }
            }
        },
        background = backdrop,
        content = {
            FriendSelector(
                state.friends,
                { user ->
                    SelectableUserRow(
                        user = user,
                        modifier = Modifier.fillParentMaxWidth(),
                        selected = user.id in state.selectedFriends,
                        enabled = user.id !in state.alreadyMembers && !state.inProgress,
                        onClick = remember(state, user) {
                            { state.send(GroupAddFriends.Event.OnFriendClicked(user.id)) }
                        },
                    )
                },
                modifier = Modifier.padding(
                    it
                        .take(sides = PaddingValuesSides.Top)
                ),
                contentPadding = it
                    .take(sides = PaddingValuesSides.Bottom + PaddingValuesSides.Horizontal),
            )
        },
    )
}

/**
 * By default the preview holds four friends. The first is treated as an existing member and the
 * second starts out selected, so a disabled row, a selected row and the Add button all show at
 * once.
 */
@Composable
fun GroupAddFriendsPreview(
    friends: PersistentList<UserSummary> = immutableListOf(
        UserSummary.EMPTY.copy(
            id = UserId("1"),
            displayName = "Best Friend",
            username = "bff",
            onlineStatus = OnlineStatus.Online,
        ),
        UserSummary.EMPTY.copy(
            id = UserId("2"),
            displayName = "Another Friend",
            username = "somedude",
            onlineStatus = OnlineStatus.Offline,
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
            onlineStatus = OnlineStatus.Online,
        ),
    ),
    roomSummaries: PersistentList<RoomSummary> = emptyImmutableList()
) {
    PreviewSurface {
        // drop(1).firstOrNull() picks the second friend, id "2" by default. With fewer than two
        // friends the set starts empty and the Add button stays hidden.
        var selectedFriends by remember {
            mutableStateOf(
                listOfNotNull(
                    friends.drop(1).firstOrNull()?.id
                ).toImmutableSet()
            )
        }
        // Only friend clicks are handled. Any other event, such as a tap on Add, is ignored in the
        // preview.
        val onSelect = remember {
            { event: GroupAddFriends.Event ->
                when (event) {
                    is GroupAddFriends.Event.OnFriendClicked -> {
                        // The set is immutable, so the new set is assigned back, and that
                        // assignment triggers recomposition. For example, tapping "2" when it is
                        // selected yields an empty set, and the button animates out.
                        selectedFriends = if (selectedFriends.contains(event.friendUserId)) {
                            selectedFriends.remove(event.friendUserId)
                        } else {
                            selectedFriends.add(event.friendUserId)
                        }
                    }
                    else -> {}
                }
            }
        }

        // The first friend, id "1", counts as already a member, so its row is rendered disabled.
        val alreadyMembers = listOfNotNull(
            friends.firstOrNull()?.id
        ).toImmutableSet()

        // inProgress is false, so the button and every row that is not a member stay enabled.
        GroupPickFriendsContent(
            GroupAddFriends.State.EMPTY.copy(
                friends = friends,
                selectedFriends = selectedFriends,
                alreadyMembers = alreadyMembers,
                inProgress = false,
                send = onSelect,
            ),
        )
    }
}
