/*
 * Maps an index to the key of the item at that index.
 */
package fm.here.ui.features.chats.chat

class ItemKeyFunction(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
