/*
 * Calls the Retrofit vibes request with its default include value and passes it through
 * runRetrofitCatching to return a Result.
 */
package fm.here.api.features.vibes

import fm.here.api.features.vibes.data.VibesResponse
import fm.here.api.util.runRetrofitCatching

class VibesService(
  private val retrofitVibesService: RetrofitVibesService
) {
  suspend fun fetch(): Result<VibesResponse> = runRetrofitCatching {
    retrofitVibesService.fetch()
  }
}
