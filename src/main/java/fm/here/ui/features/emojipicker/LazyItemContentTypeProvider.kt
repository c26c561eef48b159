/*
 * Turns an item-based content-type lambda into an index-based one over the stored list.
 */
package fm.here.ui.features.emojipicker

class LazyItemContentTypeProvider (
  private val contentType: (item: Any?) -> Any,
  private val items: List<Any?>
) : (Int) -> Any {
  override fun invoke(index: Int) = contentType(items[index])
}
