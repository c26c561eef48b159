/*
 * Reads room templates and their categories from Firestore, doing the work on the supplied IO
 * dispatcher. observeCategories streams the categories flagged as template-related, with each
 * category wrapped in its own Result inside the list. fetchRandomTemplate runs a one-shot query
 * and picks one of the matching documents.
 */
package fm.here.api.features.templates.service

import com.google.firebase.firestore.FirebaseFirestore
import fm.here.api.features.templates.data.RoomTemplate
import fm.here.api.features.templates.data.RoomTemplateCategory
import fm.here.api.util.results
import fm.here.base.util.runFlowCatching
import gitlive.firestore.CollectionReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class FirebaseTemplateService(
  private val firestore: FirebaseFirestore,
  private val ioDispatcher: CoroutineDispatcher,
) {
  fun observeCategories(): Flow<Result<List<Result<RoomTemplateCategory>>>> = runFlowCatching {
    CollectionReference(firestore.collection(CATEGORIES_COLLECTION))
        .where { TEMPLATES_RELATED equalTo true }.results(
      deserializationStrategy = RoomTemplateCategory.serializer(),
      ioDispatcher = ioDispatcher,
      transformSuccess = { category, id ->
        category.copy(id = id)
      },
      transformFailure = { e, _ -> Exception(e.message) },
    )
  }

  suspend fun fetchRandomTemplate(): Result<RoomTemplate> = withContext(ioDispatcher) {
    // All matching templates are fetched, and the selection happens on the client.
    val query = CollectionReference(firestore.collection(TEMPLATES_COLLECTION)).where { "isTemplate" equalTo true }
    val snapshot = query.get()

    // This guard is needed because random() throws on an empty list, so no matches become a failed
    // Result instead.
    if (snapshot.documents.isEmpty()) {
      Result.failure(
        Exception("Failed to fetch templates"),
      )
    } else {
      Result.success(
        snapshot.documents.random().data(RoomTemplate.serializer()),
      )
    }
  }

  companion object {
    private const val CATEGORIES_COLLECTION = "templateCategories"
    private const val TEMPLATES_COLLECTION = "roomTemplates"
    private const val TEMPLATES_RELATED = "templatesRelated"
  }
}
