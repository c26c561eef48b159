/*
 * Maps a list index to an item key by applying the key function to the user summary at that index.
 */
package fm.here.ui.features.friends.search

import fm.here.design.components.profile.UserSummary

internal class FriendsItemKey(
  private val key: (UserSummary) -> Any,
  private val items: List<UserSummary>,
) : (Int) -> Any {

  override fun invoke(index: Int): Any {
    val item = items[index]
    return key(item)
  }
}
