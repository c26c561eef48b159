/*
 * Exposes one room's feed as a shared state flow and sends, reacts to and deletes feed items
 * through RoomFeedItemService. Each service emission becomes a ResultWithError: items that fail to
 * parse are dropped, and an emission that holds only an error keeps the last good list.
 * addOrRemoveReaction reads that cached list, so it can find an item only after the flow has
 * collected one. Outgoing messages pass through createFeedItem, which turns each PendingMessage
 * into a FeedItemUpdate before the service add, and write calls run in the context of the injected
 * scope.
 */
package fm.here.core.features.room

import fm.here.api.data.UpdatableField.Companion.ignore
import fm.here.api.data.UpdatableField.Companion.update
import fm.here.api.features.room.data.FeedItem.FeedItemType
import fm.here.api.features.room.data.FeedItemUpdate
import fm.here.api.features.room.service.RoomFeedItemService
import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.FeedItemId
import fm.here.core.data.Reaction
import fm.here.core.data.toApi
import fm.here.core.features.chat.data.MessageContent
import fm.here.core.features.chat.data.PendingMessage
import fm.here.core.features.chat.data.PendingMessage.LocalImage
import fm.here.core.features.chat.data.PendingMessage.Sendable
import fm.here.core.features.room.data.FeedItem
import fm.here.core.features.room.data.RoomFeedError
import fm.here.core.features.room.data.toCore
import fm.here.core.features.room.data.toRoomFeedError
import fm.here.core.data.toImmutableList
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.runningReduce
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext
import kotlinx.datetime.Instant
import timber.log.Timber
import java.util.concurrent.CancellationException

/**
 * An instance is fixed to one roomId and stamps userId as creator on every item it sends.
 */
class RoomFeedItemRepository(
    private val coroutineScope: CoroutineScope,
    internal val roomFeedItemService: RoomFeedItemService,
    internal val roomId: BoardId,
    private val userId: UserId,
) {

    companion object {
        /**
         * This is a getter rather than a stored value, so Timber.tag is applied again on each log
         * access.
         */
        private val log: Timber.Tree get() = Timber.tag("RoomFeedItemRepo")
    }

    /**
     * Built on first access, and SharingStarted.Lazily starts collecting only at the first
     * subscriber and never stops. Until then, value is the initial ResultWithError with a null
     * result.
     */
    private val stateFlow by lazy {
        roomFeedItemService.observe(roomId.token)
            .map { result ->
                result.exceptionOrNull()?.let {
                    log.e("Failed to fetch room feed item: ${it.message}")
                    // If the list [a, b] arrived earlier and this error follows, the reduce step
                    // below emits [a, b] together with this error. The next good list is emitted
                    // as it stands.
                    ResultWithError<PersistentList<FeedItem>, RoomFeedError>(
                        result = null,
                        error = it.toRoomFeedError(roomId)
                    )
                } ?: ResultWithError(
                    result = result.getOrThrow()
                                .mapNotNull {
                                    if (it.isSuccess) {
                                        it.getOrThrow().toCore()
                                    } else {
                                        // A parse failure drops only that item, so one bad item
                                        // does not fail the whole feed.
                                        log.e("Failed to parse room feed item: ${it.exceptionOrNull()?.message}")
                                        null
                                    }
                                }.toImmutableList()
                )
            }
            // Keep the last successful list when a later emission only carries an error.
            .runningReduce { accumulatedResult, latestValue ->
                latestValue.result?.let { latestValue }
                    ?: ResultWithError(accumulatedResult.result, latestValue.error)
            }
            .stateIn(
                coroutineScope,
                SharingStarted.Lazily,
                ResultWithError(null)
            )
    }

    /**
     * The first call creates the lazy flow.
     */
    fun observe() = stateFlow

    suspend fun sendMessages(pendingMessages: List<PendingMessage>): List<Pair<PendingMessage, Result<Unit>>> {
        // Messages are added one after another, in list order; a batch with a LocalImage waits for
        // its uploads. Each message gets the result of its own add, and a failed one doesn't stop
        // the rest.
        return withContext(coroutineScope.coroutineContext) {
            // If createFeedItem fails, the add is skipped for that message. If the add fails,
            // getOrThrow throws and mapCatching turns it into that message's Result.
            pendingMessages.map { message ->
                message to createFeedItem(message).mapCatching { feedItem ->
                    roomFeedItemService.add(roomId.token, feedItem).getOrThrow()
                }
            }
        }
    }

    suspend fun addOrRemoveReaction(
        feedItemId: FeedItemId,
        reaction: Reaction
    ): Result<Unit> {
        return withContext(coroutineScope.coroutineContext) {
            // The lookup uses only the cached state. If no list has been collected yet, or the id
            // is absent, it returns a failure without calling the service.
            stateFlow.value.result?.firstOrNull { it.id == feedItemId }
                ?.let { feedItem ->
                    val updatedReactions = if (feedItem.reactions.contains(reaction)) {
                        feedItem.reactions - reaction
                    } else {
                        feedItem.reactions + reaction
                    }
                    // Sends the whole recomputed reactions collection rather than the single
                    // reaction. If two clients toggle at once, the later write's collection is the
                    // one sent.
                    val reactionUpdate = FeedItemUpdate(
                        reactions = update(updatedReactions.toApi())
                    )
                    roomFeedItemService.update(
                        roomId.token,
                        feedItem.id.token,
                        reactionUpdate
                    )
                } ?: Result.failure(Exception("feedItem with ID: $feedItemId not found"))
        }
    }

    suspend fun deleteFeedItem(
        feedItemId: FeedItemId,
    ): Result<Unit> {
        return withContext(coroutineScope.coroutineContext) {
            // Goes straight to the service without checking the cached list, so an unknown id is
            // left to the service to report.
            roomFeedItemService.deleteFeedItem(roomId.token, feedItemId.token)
        }
    }

    /**
     * Maps a message to the fields of a new feed item, with createdAt always set to
     * Instant.DISTANT_FUTURE and creatorId set to userId. Any throw inside, other than a
     * non-timeout cancellation, comes back as a failed Result.
     */
    private suspend fun createFeedItem(pendingMessage: PendingMessage): Result<FeedItemUpdate> =
        try {
            Result.success(
                when (pendingMessage) {
                    is LocalImage -> {
                        // A local image is uploaded first, and the returned URL is stored. An
                        // upload failure throws here, so no item is built and no add follows.
                        val url = roomFeedItemService.uploadImage(
                            roomId.token,
                            pendingMessage.sourceUrl
                        ).getOrThrow()
                        FeedItemUpdate(
                            createdAt = update(Instant.DISTANT_FUTURE),
                            creatorId = update(userId),
                            imageUrl = update(url.url),
                            type = update(FeedItemType.Image)
                        )
                    }
                    is Sendable -> {
                        // Only the four content types below are handled. Any other content throws
                        // IllegalArgumentException, which the catch below turns into a failure.
                        when (val content = pendingMessage.content) {
                            is MessageContent.Gif -> FeedItemUpdate(
                                createdAt = update(Instant.DISTANT_FUTURE),
                                creatorId = update(userId),
                                imageUrl = update(content.url.toApi()),
                                type = update(FeedItemType.Gif)
                            )
                            is MessageContent.Image -> FeedItemUpdate(
                                createdAt = update(Instant.DISTANT_FUTURE),
                                creatorId = update(userId),
                                imageUrl = update(content.imageUrl.toApi()),
                                type = update(FeedItemType.Image)
                            )
                            is MessageContent.Sticker -> FeedItemUpdate(
                                createdAt = update(Instant.DISTANT_FUTURE),
                                creatorId = update(userId),
                                imageUrl = update(content.url.toApi()),
                                type = update(FeedItemType.Sticker)
                            )
                            is MessageContent.Text -> FeedItemUpdate(
                                createdAt = update(Instant.DISTANT_FUTURE),
                                creatorId = update(userId),
                                text = update(content.message),
                                fontColor = content.style?.content?.toApi()?.let {
                                    // Each style field is set only when the style and that part
                                    // are both present. Otherwise the field is marked with
                                    // ignore().
                                    update(it)
                                } ?: ignore(),
                                fontFamily = content.style?.fontFamily?.let {
                                    update(it)
                                } ?: ignore(),
                                fontSize = content.style?.fontSize?.toApi()?.let {
                                    update(it)
                                } ?: ignore(),
                                messageColor = content.style?.background?.toApi()?.let {
                                    update(it)
                                } ?: ignore(),
                                type = update(FeedItemType.Text)
                            )
                            else -> throw IllegalArgumentException("$pendingMessage not supported")
                        }
                    }
                    else -> throw IllegalArgumentException("$pendingMessage not supported")
                }
            )
        } catch (e: TimeoutCancellationException) {
            // Timeouts become failures, other cancellations propagate.
            Result.failure(e)
        } catch (e: CancellationException) {
            // TimeoutCancellationException is a subclass of this exception, so its catch must stay
            // above this one. Any other cancellation is rethrown so the caller's coroutine
            // cancellation is not swallowed into a Result.
            throw e
        } catch (e: Throwable) {
            // Upload errors and unsupported content end here as a failure for that message alone.
            Result.failure(e)
        }
}
