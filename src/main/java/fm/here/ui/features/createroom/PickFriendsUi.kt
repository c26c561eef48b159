/*
 * Draws the friend picker: a top bar with a back action and a title, a selector listing friends
 * with selectable rows, and a continue button at the bottom. Rendering reads only the given State,
 * and every tap is turned into a PickFriends event sent through state.send, so the presenter
 * decides what each tap changes. PickFriendsUi plugs this content into Circuit's Ui type, and the
 * preview composes it with sample friends and an empty selection.
 */
package fm.here.ui.features.createroom

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.immutableListOf
import fm.here.core.features.lobby.data.RoomSummary
import fm.here.design.components.Button
import fm.here.design.components.OnlineStatus
import fm.here.design.components.Scaffold
import fm.here.design.components.TopBar
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.safeDrawingWithoutIme
import fm.here.ui.R
import fm.here.ui.features.createroom.PickFriends.State
import fm.here.ui.shared.FriendSelector
import fm.here.ui.shared.SelectableUserRow
import kotlinx.collections.immutable.PersistentList

/**
 * Passes the state and modifier straight through to PickFriendsContent.
 */
object PickFriendsUi : Ui<State> {
    @Composable
    override fun Content(state: State, modifier: Modifier) {
        PickFriendsContent(
            state = state,
            modifier = modifier,
        )
    }
}

@Composable
internal fun PickFriendsContent(
  state: PickFriends.State,
  modifier: Modifier = Modifier,
) {
  val safeDrawingWithoutIme = WindowInsets.safeDrawingWithoutIme

  Scaffold(
    topBar = {
      // The title shows the selection count once at least one friend is picked
      val title = if (state.selectedFriends.isEmpty()) {
        stringResource(R.string.pick_friends_title)
      } else {
        // The formatted title gets the selection size as its argument, so picking two friends
        // passes 2.
        stringResource(R.string.pick_friends_title_fmt, state.selectedFriends.size)
      }
      TopBar(
        title = title,
        onBackClick = { state.send(PickFriends.Event.GoBack) },
        modifier = Modifier.padding(it),
      )
    },
    bottomBar = {
      Button(
        onClick = { state.send(PickFriends.Event.OnContinue) },
        modifier = Modifier.padding(it).padding(16.dp),
        color = ColorPalette.herePurple,
        contentColor = ColorPalette.white,
      ) {
        // The button has no enabled flag, so OnContinue is sent even when nothing is picked, and
        // the presenter then hands on an empty set.
        Text(stringResource(R.string.pick_friends_cta))
      }
    },
    modifier = modifier,
    insets = safeDrawingWithoutIme
  ) {
    // Each row's selected look comes from state.selectedFriends, so a tap only shows as toggled
    // once the presenter returns a new State containing or lacking that user's id.
    FriendSelector(
      friends = state.friends,
      itemContent = { user ->
        SelectableUserRow(
          user = user,
          onClick = { state.send(PickFriends.Event.OnFriendClicked(user.id)) },
          modifier = Modifier.fillParentMaxWidth(),
          selected = state.selectedFriends.contains(user.id),
        )
      },
      modifier = Modifier.padding(it)
    )
  }
}

/**
 * Composes the content with four sample friends; the third sets no onlineStatus, so it keeps
 * whatever UserSummary.EMPTY holds.
 */
@Composable
fun PickFriendsPreview(
  friends: PersistentList<UserSummary> = immutableListOf(
    UserSummary.EMPTY.copy(
      id = UserId("1"),
      displayName = "Best Friend",
      onlineStatus = OnlineStatus.Online,
      username = "bff"
    ),
    UserSummary.EMPTY.copy(
      id = UserId("2"),
      displayName = "Another Friend",
      onlineStatus = OnlineStatus.Offline,
      username = "somedude"
    ),
    UserSummary.EMPTY.copy(
      id = UserId("3"),
      displayName = "Met This Person Once",
      username = "um-who-is-this"
    ),
    UserSummary.EMPTY.copy(
      id = UserId("4"),
      displayName = "Sir Not Appearing In This Film",
      onlineStatus = OnlineStatus.Online,
      username = "montypythonfan"
    ),
  ),
  roomSummaries: PersistentList<RoomSummary> = emptyImmutableList(),
) {
  PreviewSurface {
    // The send callback is a remembered no-op, so taps here change nothing and the selection stays
    // empty.
    PickFriendsContent(
      PickFriends.State(
        friends = friends,
        selectedFriends = emptyImmutableSet(),
        send = remember<(PickFriends.Event) -> Unit> { {} }
      )
    )
  }
}
