/*
 * Loads the mural remix asset URLs for every category from the service and exposes them as a
 * StateFlow keyed by core category. When the state flow gains its first subscriber, the upstream
 * subscription launches a fetch, whose result is emitted into a replay-1 shared flow that feeds
 * the state flow. The value stays null until that first fetch finishes. A category that fails as a
 * whole becomes an empty list, and items that fail on their own are dropped.
 */
package fm.here.core.features.groups

import fm.here.api.features.groups.service.MuralRemixService
import fm.here.core.data.Url
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.toCore
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.features.groups.data.MuralRemixCategory
import fm.here.core.features.groups.data.toCore
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import timber.log.Timber

class MuralRemixRepository(private val coroutineScope: CoroutineScope, private val muralRemixService: MuralRemixService) {
	/**
	 * With replay 1, the last fetched map is replayed when collection restarts, until the new
	 * fetch replaces it.
	 */
	private val allCategoriesCache = MutableSharedFlow<PersistentMap<MuralRemixCategory, PersistentList<Url>>>(replay = 1)
	
	val allCategories: StateFlow<PersistentMap<MuralRemixCategory, PersistentList<Url>>?> = allCategoriesCache
		.onSubscription {
			// The fetch runs in its own coroutine, so the network call does not hold up the
			// subscription.
			coroutineScope.launch {
				allCategoriesCache.emit(fetchAll())
			}
		}
		.stateIn(coroutineScope, SharingStarted.WhileSubscribed(), null)
	
	/**
	 * For example, a category with three items where one item fails maps to a list of two URLs.
	 */
	private suspend fun fetchAll() = muralRemixService
		.fetchAll()
		.asSequence()
		.map { (category, result) ->
			category.toCore() to result
				.getOrElse {
					log.w(it, "Failed to fetch mural remix category")
					log.e("Failed to fetch mural remix category: ${it.message}")
					emptyImmutableList()
				}
				.mapNotNull { item ->
					item.fold(
						onSuccess = { it.toCore() },
						onFailure = {
							log.w(it, "Failed to fetch mural remix item url")
							log.e("Failed to fetch mural remix item url: ${it.message}")
							null
						}
					)
				}
				.toImmutableList()
		}
		.toMap()
		.toImmutableMap()
	
	companion object {
		// This is a getter because Timber.tag applies only to the next log call, so each use needs
		// the tag set again.
		private val log get() = Timber.tag("MuralRemixRepo")
	}
}
