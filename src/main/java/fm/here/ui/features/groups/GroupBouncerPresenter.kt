/*
 * Starts a group join when presented and navigates on the outcome. Success logs analytics when the
 * joined flag is set and then goes to the lobby and chat screens; failure pops back.
 */
package fm.here.ui.features.groups

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import com.slack.circuit.retained.produceRetainedState
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.core.analytics.Analytics
import fm.here.core.features.groups.GroupsRepository
import fm.here.core.data.GroupId
import fm.here.core.features.groups.data.GroupJoined
import fm.here.ui.features.chats.chat.ChatScreen
import fm.here.ui.features.lobby.LobbyScreen
import fm.here.uicore.navigation.goTo

class GroupBouncerPresenter(
  private val analytics: Analytics,
  private val groupId: GroupId,
  private val groupsRepository: GroupsRepository,
  private val navigator: Navigator,
) : Presenter<GroupBouncer.State> {
  @Composable
  override fun present(): GroupBouncer.State {
    // Retained state keeps the result across recompositions, so it stays null until joinGroup
    // returns.
    val result by
      produceRetainedState<Result<GroupJoined>?>(null) { value = groupsRepository.joinGroup(groupId) }

    // Keyed on result, this reruns when the join completes; a null result skips both branches.
    LaunchedEffect(result) {
      val groupJoinResult = result
      if (groupJoinResult?.isSuccess == true) {
        groupJoinResult.getOrThrow().let { group ->
          if (group.joined) {
            analytics.chatJoined(chatId = group.chat.id.token, memberCount = group.chat.members.all().size)
          }
        }
        navigator.goTo(LobbyScreen(), ChatScreen(groupId))
      } else if (result?.exceptionOrNull() != null) {
        navigator.pop()
      }
    }
    return GroupBouncer.State(result) {}
  }
}
