/*
 * Click handler that passes the id of the suggested friend's user to the add callback.
 */
package fm.here.ui.features.friends.search

import fm.here.base.data.UserId
import fm.here.ui.features.friends.data.SuggestedFriend

internal class SuggestedAddClick(
  private val onAddClick: (UserId) -> Unit,
  private val suggestion: SuggestedFriend,
) : () -> Unit {
  override fun invoke() {
    onAddClick(suggestion.user.id)
  }
}
