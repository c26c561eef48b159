/*
 * Maps a list index to an item key by applying the key function to the suggested friend at that
 * index.
 */
package fm.here.ui.features.friends.search

import fm.here.ui.features.friends.data.SuggestedFriend

internal class FriendsItemKey2(
  private val key: (SuggestedFriend) -> Any,
  private val items: List<SuggestedFriend>,
) : (Int) -> Any {

  override fun invoke(index: Int): Any {
    val item = items[index]
    return key(item)
  }
}
