package fm.here.ui.features.room

import fm.here.core.features.room.data.FeedItem
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll

// Emits the outside reactions that are in the new feed but not in the old one.
internal suspend fun FlowCollector<FeedItem.OutsideReaction>.flatMapLatestOutsideReactions(
  pairs: List<PersistentList<FeedItem>>
) {
  // Needs at least two lists: fewer throws, and lists past the second are ignored.
  val oldFeed = pairs[0]
  val newFeed = pairs[1]
  // Matching is by equality, so reactions equal to old ones are dropped.
  emitAll((newFeed - oldFeed).filterIsInstance<FeedItem.OutsideReaction>().asFlow())
}
