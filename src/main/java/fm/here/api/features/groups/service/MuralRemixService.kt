/*
 * Lists the stored mural remix images for every category by asking the storage service for the
 * folder under "mural-remix" named by each category's path.
 */
package fm.here.api.features.groups.service

import fm.here.api.data.Url
import fm.here.api.features.FirebaseStorageService
import fm.here.api.features.groups.data.MuralRemixCategory
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

class MuralRemixService(
    private val firebaseStorageService: FirebaseStorageService,
) {
    suspend fun fetchAll(): Map<MuralRemixCategory, Result<List<Result<Url>>>> = coroutineScope {
        // Each category is fetched in its own async child, so the listings run concurrently, and
        // toMap pairs every category with its own result.
        MuralRemixCategory.entries.map { async { it to fetch(it) } }.awaitAll().toMap()
    }

    suspend fun fetch(category: MuralRemixCategory): Result<List<Result<Url>>> {
        return firebaseStorageService.list {
            child("mural-remix").child(category.path)
        }
    }
}
