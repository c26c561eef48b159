/*
 * Wires notification support: one app-wide NotificationManager, the platform notification service,
 * and an Authed object bound to authedScope.
 */
package fm.here.core.notification

import android.content.Context
import androidx.core.content.ContextCompat
import fm.here.base.koin.authedScope
import org.koin.core.module.Module
import org.koin.dsl.module
import org.koin.dsl.onClose

public val CoreNotificationModule: Module = module {
    single { NotificationManager(get(), get(), get()) }
    // The platform notification service, resolved from the application context
    single {
        checkNotNull(ContextCompat.getSystemService(get<Context>(), android.app.NotificationManager::class.java))
    }
    authedScope {
        // Created as soon as the scope opens, not on first use; onClose passes the instance,
        // possibly null, to close.
        scoped(createdAtStart = true) {
            get<NotificationManager>().Authed(get(), get())
        } onClose { it?.close() }
    }
}
