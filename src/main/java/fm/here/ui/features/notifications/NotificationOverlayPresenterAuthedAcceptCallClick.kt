/*
 * Handles the accept-call click from a notification by marking the call's message in its chat as
 * read; the event must be OnAcceptCallClick, or the cast throws.
 */
package fm.here.ui.features.notifications

@Suppress("ktlint:standard:function-naming")
class NotificationOverlayPresenterAuthedAcceptCallClick
    constructor(
        private val authed: NotificationOverlayPresenter.Authed,
        private val event: NotificationOverlay.Event,
    ) {
        suspend operator fun invoke() {
            authed.chatRepository.markRead(
                (event as NotificationOverlay.Event.OnAcceptCallClick).chatId,
                event.messageId,
            )
        }
    }
