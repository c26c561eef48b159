/*
 * Exposes a flow of profile results as a flow of persistent maps. Each collect call subscribes to
 * source anew and routes every item through NotificationOverlayPresenterAuthedMapCollector, which
 * does the conversion.
 */
package fm.here.ui.features.notifications

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.features.profile.data.UserProfile
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps profile results to an immutable map, falling back to an empty map on error.
 */
@Suppress("ktlint:standard:function-naming")
class NotificationOverlayPresenterAuthedMapFlow
    constructor(
        private val source: Flow<ResultWithError<Map<UserId, UserProfile>?, Throwable>>,
    ) : Flow<PersistentMap<UserId, UserProfile>> {
        override suspend fun collect(collector: FlowCollector<PersistentMap<UserId, UserProfile>>) {
            // No buffer or extra coroutine is added: each item is converted and emitted in the
            // caller's coroutine before the next one is taken.
            source.collect(
                NotificationOverlayPresenterAuthedMapCollector(
                    collector = collector,
                ),
            )
        }
    }
