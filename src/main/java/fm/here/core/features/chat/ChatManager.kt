/*
 * Sends a batch of pending chat messages through the chat repository, turning local media into
 * uploaded message content before sending it. The public send runs in the injected scope's
 * coroutine context and passes each message in list order to doSendMessage, collecting exactly one
 * result per input. Uploads use the manager's fixed user id together with the target chat id.
 */
package fm.here.core.features.chat

import fm.here.base.data.ResultOrError
import fm.here.base.data.UserId
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.MessageContent
import fm.here.core.features.chat.data.PendingMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class ChatManager(
    private val chatRepository: ChatRepository,
    private val coroutineScope: CoroutineScope,
    private val userId: UserId,
) {
    // Messages are sent one by one; once one fails, the rest are reported as failed without sending.
    suspend fun send(
        chatId: ChatId,
        messages: List<PendingMessage>
    ): List<ResultOrError<Pair<ChatId, PendingMessage>, PendingMessage>> = withContext(coroutineScope.coroutineContext) {
        // Results keep the input order, and an empty list yields an empty result.
        messages.fold(emptyList()) { attempts, nextMessage ->
            attempts + if (attempts.any { it.error != null }) {
                // For three messages where the second fails, the results are success, failure,
                // failure, and the third never reaches the repository.
                ResultOrError.failure(nextMessage)
            } else {
                doSendMessage(chatId, nextMessage)
            }
        }
    }

    private suspend fun doSendMessage(
        chatId: ChatId,
        message: PendingMessage
    ): ResultOrError<Pair<ChatId, PendingMessage>, PendingMessage> {
        // A failed media upload returns a failure early, so sendMessage is not called for that
        // message.
        val content = when (message) {
            is PendingMessage.LocalImage ->
                chatRepository
                    .uploadImage(message.sourceUrl, userId, chatId).getOrNull()?.let {
                        MessageContent.Image(it)
                    }
                    ?: return ResultOrError.failure(message)

            is PendingMessage.LocalVideo ->
                chatRepository
                    .uploadVideo(message.sourceUrl, userId, chatId).getOrNull()?.let {
                        MessageContent.Video(it)
                    }
                    ?: return ResultOrError.failure(message)

            is PendingMessage.LocalVoiceNote ->
                chatRepository
                    .uploadAudio(message.sourceUrl, userId, chatId).getOrNull()?.let {
                        // Voice notes carry the message's style alongside the uploaded reference.
                        MessageContent.VoiceNote(it, message.style)
                    }
                    ?: return ResultOrError.failure(message)

            is PendingMessage.Sendable -> message.content
        }

        // On success, the chat id from the repository result is paired with the original message;
        // on failure, the exception is dropped and only the message is returned.
        return chatRepository.sendMessage(chatId, message.id, content).fold(
            onSuccess = { ResultOrError.success(it.first to message) },
            onFailure = { ResultOrError.failure(message) }
        )
    }
}
