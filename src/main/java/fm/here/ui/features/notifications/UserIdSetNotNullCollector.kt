/*
 * Forwards each set to the downstream collector with its null ids removed, as a persistent set.
 */
package fm.here.ui.features.notifications

import fm.here.base.data.UserId
import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.toPersistentSet
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes each set on without its null ids.
 */
class UserIdSetNotNullCollector(
	private val downstream: FlowCollector<PersistentSet<UserId>>,
) : FlowCollector<PersistentSet<UserId?>> {
	override suspend fun emit(value: PersistentSet<UserId?>) {
		// An empty or all-null set forwards an empty set.
		downstream.emit(value.filterNotNull().toPersistentSet())
	}
}
