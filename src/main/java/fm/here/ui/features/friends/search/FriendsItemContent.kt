/*
 * Renders one user row of a lazy list: the user is picked by index, and the row, add and message
 * clicks each pass that user's id to their callback. The add button's status is looked up by id in
 * the sent-request map and is null when that user has no entry.
 */
package fm.here.ui.features.friends.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fm.here.base.data.UserId
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.friends.FriendAddButton
import fm.here.ui.features.friends.FriendRow
import fm.here.ui.features.friends.SentRequestStatus
import kotlinx.collections.immutable.PersistentMap

internal class FriendsItemContent(
  private val items: List<UserSummary>,
  private val onUserClick: (UserId) -> Unit,
  private val sentRequestStatuses: PersistentMap<UserId, SentRequestStatus>,
  private val onAddClick: (UserId) -> Unit,
  private val onMessageClick: (UserId) -> Unit,
) {

  @Composable
  fun invoke(scope: LazyItemScope, index: Int) {
    val item = items[index]
    // Runs in the item scope so that fillParentMaxWidth and animateItem, which are LazyItemScope
    // members, resolve.
    with(scope) {
      FriendRow(
        user = item,
        modifier = Modifier.clickable { onUserClick(item.id) }.fillParentMaxWidth().animateItem(),
        actions = {
          val status = sentRequestStatuses[item.id]
          FriendAddButton(
            onAddClick = { onAddClick(item.id) },
            onMessageClick = { onMessageClick(item.id) },
            status = status,
          )
        },
      )
    }
  }
}
