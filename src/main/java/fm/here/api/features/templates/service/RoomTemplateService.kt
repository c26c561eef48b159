/*
 * Single entry point for template data. Search goes to the HTTP search endpoint, wrapped by
 * runRetrofitCatching. The random template and the categories are passed through unchanged from
 * the Firestore service.
 */
package fm.here.api.features.templates.service

import fm.here.api.features.templates.data.RoomTemplate
import fm.here.api.features.templates.data.RoomTemplateCategory
import fm.here.api.features.templates.data.RoomTemplatePageResponse
import fm.here.api.util.runRetrofitCatching
import kotlinx.coroutines.flow.Flow

class RoomTemplateService(
  private val firebaseTemplateService: FirebaseTemplateService,
  private val retrofitTemplatesService: RetrofitTemplatesService,
) {
  suspend fun search(
    query: String,
    page: Int,
    category: String?,
    pageSize: Int = 10,
  ): Result<RoomTemplatePageResponse> = runRetrofitCatching {
    retrofitTemplatesService.search(
      query = query,
      filter = buildString {
        append("isTemplate:=true")
        // A category narrows the search only when the query is blank. For example, query "" with
        // category "music" gives "isTemplate:=true && categories:[music]", but query "rock" drops
        // the category.
        if (category != null && query.isBlank()) {
          append(" && categories:[$category]")
        }
      },
      pageSize = pageSize,
      page = page,
    )
  }

  suspend fun fetchRandomTemplate(): Result<RoomTemplate> = firebaseTemplateService.fetchRandomTemplate()

  fun loadCategories(): Flow<Result<List<Result<RoomTemplateCategory>>>> = firebaseTemplateService.observeCategories()
}
