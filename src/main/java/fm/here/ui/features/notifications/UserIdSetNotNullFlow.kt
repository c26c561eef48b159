/*
 * Gives collectors PersistentSet<UserId> values that UserIdSetNotNullCollector produces from each
 * upstream set of nullable ids, collecting upstream anew on each call.
 */
package fm.here.ui.features.notifications

import fm.here.base.data.UserId
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserIdSetNotNullFlow(private val upstream: Flow<PersistentSet<UserId?>>) : Flow<PersistentSet<UserId>> {
	override suspend fun collect(collector: FlowCollector<PersistentSet<UserId>>) {
		upstream.collect(UserIdSetNotNullCollector(collector))
	}
}
