package fm.here.app.koin

import fm.here.analytics.koin.AnalyticsModule
import fm.here.api.koin.ApiModule
import fm.here.app.deeplink.AppDeeplinkModule
import fm.here.app.dfm.AppDfmModule
import fm.here.app.fingerprints.Fingerprints
import fm.here.app.http.AppHttpModule
import fm.here.app.leak.AppLeakModule
import fm.here.app.prefs.AppPrefsModule
import fm.here.base.data.AppVersion.Companion.toAppVersion
import fm.here.base.data.BuildConfig
import fm.here.base.koin.BaseModule
import fm.here.config.RevivedEndpoints
import fm.here.config.koin.ConfigModule
import fm.here.core.koin.CoreModule
import fm.here.ui.koin.UiModule
import org.koin.dsl.module

val AppModule = module {
    includes(
        AnalyticsModule,
        ApiModule,
        AppDeeplinkModule,
        AppDfmModule,
        AppHttpModule,
        AppLeakModule,
        AppPrefsModule,
        BaseModule,
        ConfigModule,
        CoreModule,
        UiModule,
    )

    single {
        RevivedEndpoints(
            apiUrl = "https://service.example/api/",
            chatUrl = "https://service.example",
            socketUrl = "https://service.example",
            socketPath = "/socket.io/",
            amplitudeUrl = "https://main.example".takeIf { it.isNotBlank() },
        )
    }

    single {
        BuildConfig(
            hasLoggingEnabled = fm.here.android.BuildConfig.DEBUG,
            appName = "Here",
            applicationId = "fm.here.revived.debug",
            appVersion = "2.2.0.0".toAppVersion(),
            signedBy = Fingerprints.getSignedBy(get(), fm.here.android.BuildConfig.DEBUG, "fm.here.revived.debug", false),
        )
    }
}
