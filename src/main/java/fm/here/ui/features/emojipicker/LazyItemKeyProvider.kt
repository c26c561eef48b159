/*
 * Turns an item-based key lambda into an index-based one by reading items[index].
 */
package fm.here.ui.features.emojipicker

class LazyItemKeyProvider (
  private val key: (item: Any?) -> Any,
  private val items: List<Any?>
) : (Int) -> Any {
  override fun invoke(index: Int) = key(items[index])
}
