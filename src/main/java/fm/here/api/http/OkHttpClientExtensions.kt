/*
 * Inserts an interceptor right after the last network interceptor of type T, or first in the list
 * when none exists, because indexOfLast returns -1.
 */
package fm.here.api.http

import okhttp3.Interceptor
import okhttp3.OkHttpClient

inline fun <reified T : Interceptor> OkHttpClient.Builder.addNetworkInterceptorAfter(
    interceptor: Interceptor
) = apply {
    networkInterceptors().add(1 + networkInterceptors().indexOfLast { it is T }, interceptor)
}
