/*
 * Loads room decor categories with their image URLs from the service and exposes them as a state
 * flow that starts at null. Each upstream subscription launches a fetch whose result goes into a
 * replay-one shared flow, which stateIn shares while subscribers exist. A failed category is kept
 * with an empty list, and a failed item is dropped, with both failures logged.
 */
package fm.here.core.features.room

import androidx.annotation.VisibleForTesting
import fm.here.api.features.room.service.RoomDecorService
import fm.here.core.data.Url
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.toCore
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.features.room.data.RoomDecorCategory
import fm.here.core.features.room.data.toCore
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import timber.log.Timber

class RoomDecorRepository(
  private val coroutineScope: CoroutineScope,
  private val roomDecorService: RoomDecorService
) {
  /**
   * cache contains a complete set of all available categories and their items
   */
  @VisibleForTesting
  internal val allCategoriesCache = MutableSharedFlow<PersistentMap<RoomDecorCategory, PersistentList<Url>>>(
    replay = 1
  )

  val allCategories = allCategoriesCache
    .onSubscription {
      // Fetch from server on subscription. When the first observer starts
      // observing this will force a fetch to get the latest.
      coroutineScope.launch {
        // Launched separately so the subscription callback does not suspend on the network call;
        // the cache replays the result downstream.
        allCategoriesCache.emit(fetchAll())
      }
    }
    .stateIn(
      coroutineScope,
      SharingStarted.WhileSubscribed(),
      // Null until the cache has a value
      initialValue = null
    )

  private suspend fun fetchAll(): PersistentMap<RoomDecorCategory, PersistentList<Url>> {
    return roomDecorService.fetchAll().asSequence()
      .map { entry ->
        val category = entry.key.toCore()
        // A failed category keeps its key, so for example a category with three items, one of
        // which failed, yields two URLs, while a fully failed category yields none.
        val decor = entry.value.getOrElse { exception ->
          log.w(exception, "Failed to fetch room decor category")
          log.e("Failed to fetch room decor category: ${exception.message}")
          emptyImmutableList()
        }.mapNotNull { decorResult ->
          decorResult
            .onFailure { exception ->
              log.w(exception, "Failed to fetch room decor item url")
              log.e("Failed to fetch room decor item url: ${exception.message}")
            }
            .getOrNull()
            ?.toCore()
        }.toImmutableList()
        // If two service keys map to the same core category, toMap keeps the later pair.
        category to decor
      }
      .toMap()
      .toImmutableMap()
  }

  companion object {
    /**
     * A getter, so every log call gets a freshly tagged Timber tree.
     */
    private val log get() = Timber.tag("RoomDecorRepo")
  }
}
