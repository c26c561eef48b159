package fm.here.ui.features.notifications

import fm.here.base.data.UserId
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll

class PersistentSetDiffTransform {
	// Emits the ids that are in the newer set but not in the older one.
	suspend operator fun invoke(collector: FlowCollector<UserId>, sets: List<PersistentSet<UserId>>) {
		// Needs at least two sets; fewer throws, and extras are ignored.
		val (before, after) = sets

		// Before {a,b}, after {b,c} emits only c.
		collector.emitAll(after.removeAll(before).asFlow())
	}
}
