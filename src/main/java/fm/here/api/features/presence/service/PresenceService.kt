package fm.here.api.features.presence.service

import fm.here.api.data.OnlineStatus
import fm.here.api.features.presence.data.OnlineStatusUpdate
import fm.here.api.sockets.SocketService
import fm.here.api.util.runRetrofitCatching
import fm.here.base.data.UserId
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow

class PresenceService(
    internal val retrofitPresenceService: RetrofitPresenceService,
    private val socketService: SocketService
) {

    fun observeUpdates(): Flow<OnlineStatusUpdate> = socketService.observe("onlineStatusUpdate", OnlineStatusUpdate.Serializer)

    /**
     * All chunks are awaited. The first failure in chunk order is returned; otherwise the
     * per-chunk maps are merged into one.
     */
    suspend fun getOnlineStatuses(userIds: Set<UserId>): Result<Map<UserId, OnlineStatus>> {
        // Chunk the requests out, at most maxUserIds ids per request.
        return coroutineScope {
            // This literal must stay equal to maxUserIds. For example, 120 ids become chunks of
            // 50, 50 and 20, giving three concurrent requests.
            val requests = userIds.chunked(50 /* maxUserIds */).map { chunk ->
                async {
                    runRetrofitCatching {
                        retrofitPresenceService.getOnlineStatus(chunk.map(UserId::token)).result
                    }
                }
            }.awaitAll()

            // if we get any errors from the results, just return the first
            requests.firstOrNull(Result<Map<UserId, OnlineStatus>>::isFailure)?.let { return@coroutineScope it }

            // if we're here, we didn't get any errors from requests, add all the results into a single map.
            requests.fold(Result.success(emptyMap<UserId, OnlineStatus>())) { acc, result -> Result.success(acc.getOrThrow() + result.getOrThrow()) }
        }
    }

    companion object {
        const val maxUserIds = 50
    }

}
