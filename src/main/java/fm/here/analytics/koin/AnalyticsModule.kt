/*
 * Registers a Koin module that provides one shared AnalyticsImpl, exposed as the Analytics
 * interface and built from dependencies resolved out of the Koin graph.
 */
package fm.here.analytics.koin

import android.content.Context
import fm.here.analytics.AnalyticsImpl
import fm.here.core.analytics.Analytics
import fm.here.core.features.auth.AuthManager
import fm.here.uicore.koin.UiCoreModule
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import org.koin.dsl.bind
import org.koin.dsl.module

val AnalyticsModule = module {

    includes(UiCoreModule)

    single {
        // The Json instance sets encodeDefaults, so properties still at their default values are
        // written out too.
        AnalyticsImpl(
            applicationContext = get<Context>(),
            authManager = get<AuthManager>(),
            buildConfig = get(),
            coroutineScope = get(),
            ioDispatcher = Dispatchers.IO,
            json = Json { encodeDefaults = true },
            null
        )
    } bind Analytics::class
}
