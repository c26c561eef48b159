/*
 * Orders chat messages by their createdAtMs value, delegating the ordering itself to a supplied
 * comparator.
 */
package fm.here.core.features.social

import fm.here.api.features.social.service.LocalChatMessage

class CreatedAtComparator<T : LocalChatMessage>(private val comparator: Comparator<Any?>) :
  Comparator<T> {
  override fun compare(a: T, b: T) =
    comparator.compare(a.createdAtMs, b.createdAtMs)
}
