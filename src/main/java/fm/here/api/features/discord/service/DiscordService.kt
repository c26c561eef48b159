/*
 * Sends feedback to Discord through the Retrofit webhook endpoint. Each public method picks a
 * fixed webhook id and token pair from the companion object and wraps the call in
 * runRetrofitCatching, so callers get a Result<Unit> rather than a Response.
 */
package fm.here.api.features.discord.service

import fm.here.api.features.discord.data.DiscordMessageContent
import fm.here.api.util.runRetrofitCatching

/**
 * A service for sending messages to discord.
 */
class DiscordService(private val discordRetrofitService: DiscordRetrofitService) {

    /**
     * Posts a message containing feedback about a group.
     */
    suspend fun postGroupFeedback(feedbackContent: DiscordMessageContent): Result<Unit> =
        runRetrofitCatching {
            // The id comes before the token; swapping these two arguments would put the token in
            // the id path segment.
            discordRetrofitService.postMessage(
                GROUPS_FEEDBACK_WEBHOOK_ID,
                GROUPS_FEEDBACK_WEBHOOK_TOKEN,
                feedbackContent
            )
        }

    /**
     * Posts a message containing feedback about a room.
     */
    suspend fun postRoomFeedback(feedbackContent: DiscordMessageContent): Result<Unit> =
        runRetrofitCatching {
            discordRetrofitService.postMessage(
                ROOMS_FEEDBACK_WEBHOOK_ID,
                ROOMS_FEEDBACK_WEBHOOK_TOKEN,
                feedbackContent
            )
        }

    /**
     * Each kind of feedback has its own id and token pair, held as compile-time constants, so
     * changing a destination means editing these values and rebuilding.
     */
    companion object {
        private const val GROUPS_FEEDBACK_WEBHOOK_ID = "YOUR_GROUPS_FEEDBACK_WEBHOOK_ID"
        private const val GROUPS_FEEDBACK_WEBHOOK_TOKEN =
            "YOUR_GROUPS_FEEDBACK_WEBHOOK_TOKEN"
        private const val ROOMS_FEEDBACK_WEBHOOK_ID =
            "YOUR_ROOMS_FEEDBACK_WEBHOOK_ID"
        private const val ROOMS_FEEDBACK_WEBHOOK_TOKEN =
            "YOUR_ROOMS_FEEDBACK_WEBHOOK_TOKEN"
    }
}
