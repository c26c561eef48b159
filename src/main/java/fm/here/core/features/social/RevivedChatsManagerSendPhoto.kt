/*
 * Prepares a photo and uploads it to a chat. Preparation errors other than cancellation become
 * UnreadablePhotoException failures. Cancellation is rethrown so that coroutine cancellation still
 * propagates.
 */
package fm.here.core.features.social

import fm.here.api.features.room.service.LocalBoardPhoto
import java.util.concurrent.CancellationException

internal suspend fun RevivedChatsManager.sendPhoto(
  chatId: String,
  replyToId: String?,
  prepare: suspend () -> LocalBoardPhoto
): Result<Unit> {
  // Failures while preparing the photo are reported as an unreadable photo.
  val photo =
    try {
        prepare()
      } catch (exception: CancellationException) {
        throw exception
      } catch (exception: Exception) {
        return Result.failure(UnreadablePhotoException(exception))
      }
  return service.sendPhoto(chatId, photo, replyToId = replyToId)
}
