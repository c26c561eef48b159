/*
 * Declares the Retrofit GET request for the vibes endpoint, whose include query parameter defaults
 * to the mobile constant below.
 */
package fm.here.api.features.vibes

import fm.here.api.features.vibes.data.VibesResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface RetrofitVibesService {

  @GET("vibes")
  suspend fun fetch(
    @Query("include") include: String = INCLUDE_MOBILE
  ): VibesResponse

  companion object {
    const val INCLUDE_MOBILE = "mobileCustomVibeId"
  }
}
