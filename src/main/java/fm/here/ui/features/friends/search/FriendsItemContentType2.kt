/*
 * Maps a list index to a content type by applying the given function to the suggested friend at
 * that index.
 */
package fm.here.ui.features.friends.search

import fm.here.ui.features.friends.data.SuggestedFriend

internal class FriendsItemContentType2(
  private val contentType: (SuggestedFriend) -> Any?,
  private val items: List<SuggestedFriend>,
) : (Int) -> Any? {

  override fun invoke(index: Int): Any? {
    val item = items[index]
    return contentType(item)
  }
}
