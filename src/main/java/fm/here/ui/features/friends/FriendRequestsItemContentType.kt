/*
 * Maps a list index, given as any Number, to the content type of the item at that position.
 */
package fm.here.ui.features.friends

class FriendRequestsItemContentType(
	private val contentType: (Any) -> Any,
	private val items: List<Any>
) : (Any) -> Any {
	operator fun invoke(index: Int) = contentType(items[index])
	override operator fun invoke(p1: Any) = invoke((p1 as Number).toInt())
}
