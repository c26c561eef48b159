/*
 * Turns a Number index into the key of the item at that list position.
 */
package fm.here.ui.features.friends

class FriendRequestsItemKey(
	private val key: (Any) -> Any,
	private val items: List<Any>
) : (Any) -> Any {
	operator fun invoke(index: Int) = key(items[index])
	override operator fun invoke(p1: Any) = invoke((p1 as Number).toInt())
}
