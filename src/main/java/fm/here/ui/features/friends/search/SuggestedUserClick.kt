/*
 * Click handler that passes the suggested friend's user id to the user-click callback when
 * invoked.
 */
package fm.here.ui.features.friends.search

import fm.here.base.data.UserId
import fm.here.ui.features.friends.data.SuggestedFriend

internal class SuggestedUserClick(
  private val onUserClick: (UserId) -> Unit,
  private val suggestion: SuggestedFriend,
) : () -> Unit {
  override fun invoke() {
    onUserClick(suggestion.user.id)
  }
}
