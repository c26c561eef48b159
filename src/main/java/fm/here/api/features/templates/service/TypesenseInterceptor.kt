/*
 * Attaches the search API key and auth token to each request that passes through this OkHttp
 * interceptor.
 */
package fm.here.api.features.templates.service

import okhttp3.Interceptor
import okhttp3.Response

class TypesenseInterceptor(
  private val apiKey: String,
  private val authToken: String,
) : Interceptor {
  /**
   * addHeader appends, so any headers with these names already on the request are kept alongside
   * the new ones.
   */
  override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
    chain.request().newBuilder()
      .addHeader("X-TYPESENSE-API-KEY", apiKey)
      .addHeader("X-Auth-Token", authToken)
      .build(),
  )
}
