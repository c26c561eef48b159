/*
 * Sets one fixed User-Agent on every request, built once from build data and device info in the
 * shape name/version (applicationId; Android release; SDK level; Brand model).
 */
package fm.here.api.http

import fm.here.base.data.BuildConfig
import fm.here.base.util.capitalize
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(buildConfig: BuildConfig) : Interceptor {
    private val userAgent = buildString {
        append(buildConfig.applicationName)
        append('/')
        append(buildConfig.appVersion)
        append(' ')
        listOf(
            buildConfig.applicationId,
            "Android ${android.os.Build.VERSION.RELEASE}",
            "SDK ${android.os.Build.VERSION.SDK_INT}",
            "${android.os.Build.BRAND.capitalize()} ${android.os.Build.MODEL}",
        ).joinTo(this, "; ", "(", ")")
    }

    /**
     * header() replaces any User-Agent already on the request instead of adding a second one.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build()
        )
}
