/*
 * Maps an index to its item's key through the given key function.
 */
package fm.here.ui.features.chats.chat

class RecentItemKeyFunction(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
