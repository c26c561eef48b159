/*
 * Click handler that passes the suggested friend's user id to the message callback when invoked.
 */
package fm.here.ui.features.friends.search

import fm.here.base.data.UserId
import fm.here.ui.features.friends.data.SuggestedFriend

internal class SuggestedMessageClick(
  private val onMessageClick: (UserId) -> Unit,
  private val suggestion: SuggestedFriend,
) : () -> Unit {
  override fun invoke() {
    onMessageClick(suggestion.user.id)
  }
}
