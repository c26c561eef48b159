/*
 * Maps a list index to a content type by applying the given function to the user summary at that
 * index.
 */
package fm.here.ui.features.friends.search

import fm.here.design.components.profile.UserSummary

internal class FriendsItemContentType(
  private val contentType: (UserSummary) -> Any?,
  private val items: List<UserSummary>,
) : (Int) -> Any? {

  override fun invoke(index: Int): Any? {
    val item = items[index]
    return contentType(item)
  }
}
