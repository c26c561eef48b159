/*
 * Declares a Koin module that binds a single DeeplinkManager as the app-wide Deeplinks instance,
 * built from injected services.
 */
package fm.here.app.deeplink

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import fm.here.core.analytics.Analytics
import fm.here.core.config.DynamicConfig
import fm.here.core.config.EnvironmentConfig
import fm.here.core.deeplink.Deeplinks
import fm.here.core.features.auth.AuthManager
import fm.here.uicore.config.Config
import kotlinx.coroutines.CoroutineScope
import org.koin.dsl.module

/**
 * Module for populating [Deeplinks] singleton.
 */
val AppDeeplinkModule = module {

    single<Deeplinks> {
        DeeplinkManager(
            get<Analytics>(),
            get<AuthManager>(),
            get<Config>(),
            get<CoroutineScope>(),
            get<DynamicConfig>(),
            get<EnvironmentConfig>(),
            runCatching { FirebaseDynamicLinks.getInstance() }.getOrNull(),
        )
    }

}
