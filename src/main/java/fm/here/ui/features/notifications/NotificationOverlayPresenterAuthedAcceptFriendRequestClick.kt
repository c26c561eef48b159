/*
 * Approves a friend request from a notification through the friends repository. Only when the
 * returned result is non-null does it record the acceptance in analytics, with the notification as
 * the source.
 */
package fm.here.ui.features.notifications

import fm.here.core.analytics.Analytics

@Suppress("ktlint:standard:function-naming")
class NotificationOverlayPresenterAuthedAcceptFriendRequestClick
    constructor(
        private val authed: NotificationOverlayPresenter.Authed,
        private val event: NotificationOverlay.Event,
    ) {
        suspend operator fun invoke() {
            authed.friendsRepository
                .approveRequest(
                    (event as NotificationOverlay.Event.OnAcceptFriendRequestClick).userId,
                ).result
                ?.let {
                    authed.analytics.friendRequestAccepted(
                        (event as NotificationOverlay.Event.OnAcceptFriendRequestClick).userId.token,
                        Analytics.FriendResponseSource.NOTIFICATION,
                    )
                }
        }
    }
