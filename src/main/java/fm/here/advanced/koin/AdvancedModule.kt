package fm.here.advanced.koin

import android.content.Context
import fm.here.advanced.AdvancedImpl
import fm.here.advanced.features.config.ConfigCatOverrides
import fm.here.advanced.features.config.dynamicConfigModule
import fm.here.advanced.features.config.environmentModule
import fm.here.advanced.features.config.featureFlagModule
import fm.here.advanced.features.contacts.contactsModule
import fm.here.advanced.features.crashdummmy.crashDummyModule
import fm.here.advanced.features.imagecache.imageCacheModule
import fm.here.advanced.features.logcat.logcatModule
import fm.here.advanced.features.notifications.notificationsModule
import fm.here.advanced.features.prefs.storedPrefsModule
import fm.here.advanced.features.webrtcstats.webRtcStatsModule
import fm.here.config.ConfigCatClientProvider
import fm.here.uicore.dfm.Advanced
import kotlinx.coroutines.CoroutineScope
import org.koin.dsl.module

/**
 * Feature modules bring their own definitions; the bindings below may depend on them.
 */
val AdvancedModule = module {

  includes(
    contactsModule,
    crashDummyModule,
    dynamicConfigModule,
    environmentModule,
    featureFlagModule,
    imageCacheModule,
    logcatModule,
    notificationsModule,
    storedPrefsModule,
    webRtcStatsModule,
  )

  // One shared instance, built on first request; the client provider, Context and CoroutineScope
  // must be registered elsewhere in the graph.
  single { ConfigCatOverrides(get<ConfigCatClientProvider>(), get<Context>(), get<CoroutineScope>()) }

  // Every request for Advanced gets this same AdvancedImpl.
  single<Advanced> { AdvancedImpl() }
}
