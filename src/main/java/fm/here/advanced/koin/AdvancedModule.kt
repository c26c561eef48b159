/*
 * Registers the advanced feature set in Koin: it pulls in ten feature modules and adds two
 * singletons, a ConfigCatOverrides built from graph-provided dependencies and the Advanced binding
 * backed by AdvancedImpl.
 */
package fm.here.advanced.koin

import android.content.Context
import fm.here.advanced.AdvancedImpl
import fm.here.advanced.features.config.ConfigCatOverrides
import fm.here.advanced.features.config.DynamicConfigModule
import fm.here.advanced.features.config.EnvironmentModule
import fm.here.advanced.features.config.FeatureFlagModule
import fm.here.advanced.features.contacts.ContactsModule
import fm.here.advanced.features.crashdummmy.CrashDummyModule
import fm.here.advanced.features.imagecache.ImageCacheModule
import fm.here.advanced.features.logcat.LogcatModule
import fm.here.advanced.features.notifications.NotificationsModule
import fm.here.advanced.features.prefs.StoredPrefsModule
import fm.here.advanced.features.webrtcstats.WebRtcStatsModule
import fm.here.config.ConfigCatClientProvider
import fm.here.uicore.dfm.Advanced
import kotlinx.coroutines.CoroutineScope
import org.koin.dsl.module

val AdvancedModule = module {

  includes(
    ContactsModule,
    CrashDummyModule,
    DynamicConfigModule,
    EnvironmentModule,
    FeatureFlagModule,
    ImageCacheModule,
    LogcatModule,
    NotificationsModule,
    StoredPrefsModule,
    WebRtcStatsModule,
  )

  // All three constructor arguments are resolved from the same Koin graph, so a missing Context,
  // ConfigCatClientProvider or CoroutineScope definition makes resolution fail when this single is
  // first requested.
  single { ConfigCatOverrides(get<ConfigCatClientProvider>(), get<Context>(), get<CoroutineScope>()) }

  single<Advanced> { AdvancedImpl() }
}
