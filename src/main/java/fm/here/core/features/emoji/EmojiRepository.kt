/*
 * Loads emojis, sticker packs and the user's emotes from EmojiService and exposes each as a
 * StateFlow whose null value means no result has arrived yet. Failures are logged and still
 * emitted as failed Results. Emotes are reloaded whenever refreshEmotesTrigger fires, which
 * happens at startup, after a successful add or remove, and on refreshRecentReactions.
 * recentReactions is derived from the emotes flow and padded with default reactions.
 */
package fm.here.core.features.emoji

import android.graphics.Bitmap
import fm.here.api.features.emojis.data.AddEmoteRequest
import fm.here.api.features.emojis.data.RemoveEmoteRequest
import fm.here.api.features.emojis.service.EmojiService
import fm.here.base.coroutines.mapState
import fm.here.core.data.ReactionOption
import fm.here.core.data.toApi
import fm.here.core.data.toCore
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableSet
import fm.here.core.features.emoji.data.EmojiDataSet
import fm.here.core.features.emoji.data.Emote
import fm.here.core.features.emoji.data.EmoteType
import fm.here.core.features.emoji.data.Emotes
import fm.here.core.features.emoji.data.StickerPack
import fm.here.core.features.emoji.data.StickerPackId
import fm.here.core.features.emoji.data.stickerFileName
import fm.here.core.features.emoji.data.toApi
import fm.here.core.features.emoji.data.toCore
import fm.here.core.features.profile.UserProfileManager
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import timber.log.Timber

class EmojiRepository internal constructor(
    private val coroutineScope: CoroutineScope,
    internal val emojiService: EmojiService,
    private val userId: String,
) {
    /**
     * Fetched once per collection. With WhileSubscribed the fetch is cancelled when the last
     * subscriber leaves and runs again for the next one, while the last value stays cached.
     */
    val emojis: StateFlow<Result<EmojiDataSet>?> = flow {
        val result = emojiService.getEmojis()
            .map { it.toCore() }

        // The failed Result is still emitted so collectors can tell an error apart from the
        // initial null.
        result.exceptionOrNull()?.let { error -> log.e("Failed to get emojis: ${error.message}") }

        emit(result)
    }
        .stateIn(coroutineScope, SharingStarted.WhileSubscribed(), null)

    val stickerPacks: StateFlow<Result<PersistentMap<StickerPackId, StickerPack>>?> = flow {
        val result = emojiService.getStickerPacks().map { it.stickerPacks.toCore() }

        result.exceptionOrNull()?.let { error -> log.e("Failed to get sticker packs: ${error.message}") }

        emit(result)
    }
        .stateIn(coroutineScope, SharingStarted.WhileSubscribed(), null)

    /**
     * replay = 1 keeps the last trigger, so each new collection of emotes fetches immediately. The
     * launched emit seeds that first trigger.
     */
    private val refreshEmotesTrigger =
        MutableSharedFlow<Unit>(replay = 1).apply { coroutineScope.launch { this@apply.emit(Unit) } }

    /**
     * Each trigger runs one getEmotes call and replaces the previous Result.
     */
    val emotes: StateFlow<Result<Emotes>?> = refreshEmotesTrigger.map {
        emojiService.getEmotes()
            .map { it.toCore() }
            .also { result -> result.exceptionOrNull()?.let { log.e("Failed to get emotes: ${it.message}") } }
    }.stateIn(coroutineScope, SharingStarted.WhileSubscribed(), null)

    val recentReactions: StateFlow<PersistentList<ReactionOption>> =
        emotes.mapState { result ->
            val currentReactions = result?.getOrNull()?.myRecents ?: emptyList()

            val existing =
                currentReactions.toImmutableSet()

            // Fill up to 10 reactions with the default reactions
            val filled = if (existing.size < 10) {
                existing.addAll(UserProfileManager.defaultReactions.values.map { ReactionOption(it) })
                    .take(10)
                    .toImmutableSet()
            } else {
                existing
            }

            filled.toImmutableList()
        }

    /**
     * On success it fires the trigger, so emotes and recentReactions reload.
     */
    suspend fun addEmote(emote: Emote): Result<Unit> = withContext(coroutineScope.coroutineContext) {
        emojiService.addEmote(
            AddEmoteRequest(
                type = emote.type.toApi(),
                url = emote.url.toApi(),
                stickerPackId = emote.stickerPackId?.toApi(),
                fileName = emote.stickerFileName(),
            )
        )
            .also { if (it.isSuccess) refreshEmotesTrigger.emit(Unit) }
    }

    /**
     * The also block runs after withContext returns, so the trigger is emitted in the caller's
     * context.
     */
    suspend fun removeEmote(emote: Emote): Result<Unit> = withContext(coroutineScope.coroutineContext) {
        emojiService.removeEmote(
            RemoveEmoteRequest(
                url = emote.url.toApi(),
            )
        )
    }
        .also { if (it.isSuccess) refreshEmotesTrigger.emit(Unit) }

    /**
     * tryEmit does not suspend and returns false without emitting if the replay buffer cannot take
     * the value.
     */
    fun refreshRecentReactions() {
        refreshEmotesTrigger.tryEmit(Unit)
    }

    /**
     * Only uploads the bitmap and returns a sticker emote with no pack. It does not refresh
     * emotes.
     */
    suspend fun uploadSticker(stickerBitmap: Bitmap): Result<Emote> =
        withContext(coroutineScope.coroutineContext) {
            emojiService.uploadSticker(
                userId = userId,
                sticker = stickerBitmap,
            ).map {
                Emote(
                    // Throws an ISE if the upload returned no URL
                    url = checkNotNull(it.url.toCore()),
                    type = EmoteType.Sticker, stickerPackId = null,
                )
            }
        }

    companion object {
        /**
         * Timber.tag applies to the next log call only, so the getter re-tags on every access.
         */
        private val log: Timber.Tree
            get() = Timber.tag("EmojiRepo")
    }
}
