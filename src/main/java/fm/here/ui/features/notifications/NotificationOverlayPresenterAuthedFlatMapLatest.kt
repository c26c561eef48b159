/*
 * Feeds a profile stream into the collector that transformLatest supplies. The call suspends while
 * it forwards every emission of the repository's observed flow. It ends when that flow completes
 * or when transformLatest cancels it for a newer set of user ids.
 */
package fm.here.ui.features.notifications

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Observes the profiles of the given users together with the signed-in user.
 */
@Suppress("ktlint:standard:function-naming")
class NotificationOverlayPresenterAuthedFlatMapLatest
    constructor(
        private val authed: NotificationOverlayPresenter.Authed,
    ) {
        suspend operator fun invoke(
            transformLatest: FlowCollector<ResultWithError<PersistentMap<UserId, UserProfile>, PersistentList<UserProfileError>>>,
            userIds: Set<UserId>,
        ) {
            // Adding authed.userId always includes the signed-in user. If that user is already in
            // userIds, the set keeps one copy: {A, B} plus A stays {A, B}.
            transformLatest.emitAll(authed.userProfileRepository.observe(userIds.plus(authed.userId)))
        }
    }
