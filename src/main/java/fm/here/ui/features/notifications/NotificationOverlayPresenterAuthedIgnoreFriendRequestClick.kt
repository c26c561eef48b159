/*
 * Ignores a friend request from a notification through the friends repository. Only when the
 * returned result is non-null does it record the ignore in analytics, with the notification as the
 * source.
 */
package fm.here.ui.features.notifications

import fm.here.core.analytics.Analytics

@Suppress("ktlint:standard:function-naming")
class NotificationOverlayPresenterAuthedIgnoreFriendRequestClick
    constructor(
        private val authed: NotificationOverlayPresenter.Authed,
        private val event: NotificationOverlay.Event,
    ) {
        suspend operator fun invoke() {
            authed.friendsRepository
                .ignoreRequest(
                    (event as NotificationOverlay.Event.OnIgnoreFriendRequestClick).userId,
                ).result
                ?.let {
                    authed.analytics.friendRequestIgnored(
                        (event as NotificationOverlay.Event.OnIgnoreFriendRequestClick).userId.token,
                        Analytics.FriendResponseSource.NOTIFICATION,
                    )
                }
        }
    }
