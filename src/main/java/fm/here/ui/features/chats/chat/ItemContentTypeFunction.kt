/*
 * Maps a list index to the content type of the item stored at that index.
 */
package fm.here.ui.features.chats.chat

class ItemContentTypeFunction(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
