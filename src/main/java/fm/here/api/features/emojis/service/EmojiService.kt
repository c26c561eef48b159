/*
 * Gives one entry point for emoji, emote and sticker operations by delegating to three backends.
 * Emote and sticker-pack calls go through the Retrofit interface and are wrapped by
 * runRetrofitCatching. Emoji data comes from the data service, and sticker images go to Firebase
 * Storage. Every method returns a Result, and the class keeps no state of its own.
 */
package fm.here.api.features.emojis.service

import android.graphics.Bitmap
import fm.here.api.features.FirebaseStorageService
import fm.here.api.features.UploadImageResult
import fm.here.api.features.emojis.data.AddEmoteRequest
import fm.here.api.features.emojis.data.EmojiDataSet
import fm.here.api.features.emojis.data.EmotesResponse
import fm.here.api.features.emojis.data.RemoveEmoteRequest
import fm.here.api.features.emojis.data.StickerPacksResponse
import fm.here.api.util.runRetrofitCatching

class EmojiService(
    private val emojiDataService: EmojiDataService,
    private val emoteRetrofitService: EmoteRetrofitService,
    private val firebaseStorageService: FirebaseStorageService
) {

    suspend fun getStickerPacks(): Result<StickerPacksResponse> {
        return runRetrofitCatching { emoteRetrofitService.getStickerPacks() }
    }

    suspend fun getEmotes(): Result<EmotesResponse> {
        return runRetrofitCatching { emoteRetrofitService.getEmotes() }
    }

    /**
     * Not wrapped in runRetrofitCatching, so the Result from the data service, failures included,
     * is passed on unchanged.
     */
    suspend fun getEmojis(): Result<EmojiDataSet> {
        return emojiDataService.getEmojis()
    }

    suspend fun addEmote(request: AddEmoteRequest): Result<Unit> {
        return runRetrofitCatching { emoteRetrofitService.addEmote(request) }
    }

    suspend fun removeEmote(request: RemoveEmoteRequest): Result<Unit> {
        return runRetrofitCatching { emoteRetrofitService.removeEmote(request) }
    }

    suspend fun uploadSticker(
        userId: String,
        sticker: Bitmap
    ): Result<UploadImageResult> {
        return firebaseStorageService.uploadImage(
            bitmap = sticker,
            withTransparency = true,
            baseLocation = {
                child("users")
                    .child(userId)
                    .child("stickers")
            }
        )
    }
}
