/*
 * Assembles the root Koin module: it pulls in the feature and library modules, then defines two
 * singletons from the generated Android build constants. RevivedEndpoints gets the endpoint URLs,
 * and BuildConfig gets the debug flag, application id, parsed version name and signing source.
 * Because the signing source comes from Fingerprints, resolving BuildConfig needs a Context from
 * the graph.
 */
package fm.here.app.koin

import fm.here.analytics.koin.AnalyticsModule
import fm.here.api.koin.ApiModule
import fm.here.app.deeplink.AppDeeplinkModule
import fm.here.app.dfm.appDfmModule
import fm.here.app.fingerprints.Fingerprints
import fm.here.app.http.AppHttpModule
import fm.here.app.leak.AppLeakModule
import fm.here.app.notification.AppNotificationModule
import fm.here.app.prefs.AppPrefsModule
import fm.here.base.data.AppVersion.Companion.toAppVersion
import fm.here.base.data.BuildConfig
import fm.here.base.koin.BaseModule
import fm.here.config.RevivedEndpoints
import fm.here.config.koin.ConfigModule
import fm.here.core.koin.CoreModule
import fm.here.ui.koin.UiModule
import org.koin.dsl.module
import fm.here.android.BuildConfig as AndroidBuildConfig

val AppModule = module {
    includes(
        AnalyticsModule,
        ApiModule,
        AppDeeplinkModule,
        appDfmModule,
        AppHttpModule,
        AppLeakModule,
        AppNotificationModule,
        AppPrefsModule,
        BaseModule,
        ConfigModule,
        CoreModule,
        UiModule,
    )

    single {
        // A blank alias origin becomes null, so consumers see no alias instead of an empty origin.
        RevivedEndpoints(
            apiBaseUrl = AndroidBuildConfig.REVIVED_API_URL,
            socketOrigin = AndroidBuildConfig.REVIVED_SOCKET_ORIGIN,
            websiteOrigin = AndroidBuildConfig.REVIVED_WEBSITE_ORIGIN,
            socketPath = AndroidBuildConfig.REVIVED_SOCKET_PATH,
            websiteAliasOrigin = AndroidBuildConfig.REVIVED_WEBSITE_ALIAS_ORIGIN.takeIf { it.isNotBlank() },
        )
    }

    single {
        // Koin singles are created on first resolution, so getSignedBy runs then and can throw if
        // the package or its signatures cannot be read.
        BuildConfig(
            isDebug = AndroidBuildConfig.DEBUG,
            applicationName = "Here",
            applicationId = AndroidBuildConfig.APPLICATION_ID,
            appVersion = AndroidBuildConfig.VERSION_NAME.toAppVersion(),
            signedBy = Fingerprints.getSignedBy(get(), AndroidBuildConfig.DEBUG, AndroidBuildConfig.APPLICATION_ID, AndroidBuildConfig.LOCAL_RELEASE_CHECK),
        )
    }
}
