/*
 * Passes each new Firebase Messaging token to the authed updater, and ignores it when no authed
 * scope exists.
 */
package fm.here.app.notification

import com.google.firebase.messaging.FirebaseMessagingService
import fm.here.base.koin.getAuthedScopeOrNull

class NotificationTokenService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        getAuthedScopeOrNull()?.get<NotificationTokenUpdater.Authed>()?.setToken(token)
    }
}
