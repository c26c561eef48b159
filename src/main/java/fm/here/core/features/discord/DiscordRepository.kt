/*
 * Sends room and group feedback through DiscordService. Each method converts its domain object
 * with toApi, posts it, and returns the service's Result unchanged, logging any failure along the
 * way.
 */
package fm.here.core.features.discord

import fm.here.api.features.discord.service.DiscordService
import fm.here.core.features.discord.data.GroupFeedback
import fm.here.core.features.discord.data.RoomFeedback
import fm.here.core.features.discord.data.toApi
import timber.log.Timber

class DiscordRepository(
    private val discordService: DiscordService,
) {
    companion object {
        /**
         * This is a getter, so Timber.tag is called again on every access and the tag applies to
         * each log call.
         */
        private val log: Timber.Tree get() = Timber.tag("DiscordRepository")
    }

    suspend fun sendRoomFeedback(roomFeedback: RoomFeedback): Result<Unit> {
        val feedback = roomFeedback.toApi()
        return discordService.postRoomFeedback(feedback)
            .onFailure { exception ->
                log.w(exception, "Failed to send room feedback")
                // Each failure is logged twice: as a warning with the stack trace, then as an
                // error with only the message.
                log.e("Failed to send room feedback: ${exception.message}")
            }
    }

    suspend fun sendGroupFeedback(groupFeedback: GroupFeedback): Result<Unit> {
        val feedback = groupFeedback.toApi()
        return discordService.postGroupFeedback(feedback)
            .onFailure { exception ->
                log.w(exception, "Failed to send group feedback")
                log.e("Failed to send group feedback: ${exception.message}")
            }
    }
}
