/*
 * Adapts a collector of persistent profile maps so it can receive raw profile results, converting
 * each result before passing it on.
 */
package fm.here.ui.features.notifications

import fm.here.base.data.ResultWithError
import fm.here.core.data.toImmutableMap
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.FlowCollector
import fm.here.base.data.UserId
import fm.here.core.features.profile.data.UserProfile

@Suppress("ktlint:standard:function-naming")
class NotificationOverlayPresenterAuthedMapCollector
    constructor(
        private val collector: FlowCollector<PersistentMap<UserId, UserProfile>>,
    ) : FlowCollector<ResultWithError<Map<UserId, UserProfile>?, Throwable>> {
        override suspend fun emit(value: ResultWithError<Map<UserId, UserProfile>?, Throwable>) {
            // A null result becomes an empty map, so the downstream collector never receives null.
            collector.emit(
                (value.result ?: emptyMap()).toImmutableMap(),
            )
        }
    }
