/*
 * Registers one shared token updater and, inside the authed scope, an Authed wrapper that is
 * closed when that scope closes.
 */
package fm.here.app.notification

import com.google.firebase.messaging.FirebaseMessaging
import fm.here.base.koin.authedScope
import org.koin.dsl.onClose
import org.koin.dsl.module

val AppNotificationModule =
    module {
        single { NotificationTokenUpdater(get(), FirebaseMessaging.getInstance()) }
        authedScope {
            scoped { get<NotificationTokenUpdater>().Authed(get(), get()) }
                .onClose { it?.close() }
        }
    }
