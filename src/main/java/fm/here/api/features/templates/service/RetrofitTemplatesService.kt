/*
 * Declares a single search call on the roomTemplates collection.
 */
package fm.here.api.features.templates.service

import fm.here.api.features.templates.data.RoomTemplatePageResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface RetrofitTemplatesService {
  @GET("collections/roomTemplates/documents/search")
  suspend fun search(
    @Query("q") query: String,
    @Query("filter_by") filter: String,
    @Query("page_size") pageSize: Int,
    @Query("page") page: Int,
    @Query("sort_by") sortBy: String = "priority:desc",
    @Query("query_by") queryBy: String = "name,keywords",
    @Query("num_typos") typosCount: String = "1,0",
  ): RoomTemplatePageResponse
}
