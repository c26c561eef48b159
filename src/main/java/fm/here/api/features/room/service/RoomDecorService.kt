/*
 * Lists decor asset URLs from Firebase Storage, for one category folder or for all categories at
 * once, keeping the outer Result and each item's Result.
 */
package fm.here.api.features.room.service

import fm.here.api.data.Url
import fm.here.api.features.FirebaseStorageService
import fm.here.api.features.room.data.RoomDecorCategory
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

class RoomDecorService(
    private val firebaseStorageService: FirebaseStorageService,
) {
    /**
     * Starts one async listing per enum entry and waits for all of them, so the map holds one
     * entry per category.
     */
    suspend fun fetchAll(): Map<RoomDecorCategory, Result<List<Result<Url>>>> = coroutineScope {
        RoomDecorCategory.entries.map {
            async {
                it to fetch(it)
            }
        }.awaitAll().toMap()
    }

    suspend fun fetch(category: RoomDecorCategory): Result<List<Result<Url>>> {
        return firebaseStorageService.list {
            child("furniture").child(category.path)
        }
    }
}
