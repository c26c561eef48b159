/*
 * Turns each outside reaction emitted to it into raining particles by spawning the reaction's text
 * with the given spawner.
 */
package fm.here.ui.features.room

import fm.here.core.features.room.data.FeedItem
import fm.here.ui.features.room.canvas.RainingParticlesSpawner
import kotlinx.coroutines.flow.FlowCollector

internal class OutsideReactionCollector(
  private val outsideReactions: RainingParticlesSpawner,
) : FlowCollector<FeedItem.OutsideReaction> {
  override suspend fun emit(value: FeedItem.OutsideReaction) {
    outsideReactions.spawn(value.text)
  }
}
