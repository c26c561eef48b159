package fm.here.core.features.chat.data

import android.net.Uri
import fm.here.core.data.MessageStyle
import kotlin.time.Duration

/**
 * A message pending to be sent.
 */
sealed interface PendingMessage {

    /**
     * Kept unchanged by withState, so a state change can still be matched to the same pending
     * message.
     */
    val id: PendingMessageId

    val state: MessageState

    /**
     * Returns the same variant with only the state replaced; the id and payload carry over.
     */
    fun withState(state: MessageState): PendingMessage

    /**
     * A message that is backed by a [MessageContent.Sendable] already.
     */
    data class Sendable(
        override val id: PendingMessageId,
        val content: MessageContent.Sendable,
        override val state: MessageState
    ) : PendingMessage {
        override fun withState(state: MessageState): Sendable = copy(state = state)
    }

    /**
     * Local image that still needs to be uploaded.
     */
    data class LocalImage(
        override val id: PendingMessageId,
        val sourceUrl: Uri,
        override val state: MessageState
    ) : PendingMessage {
        override fun withState(state: MessageState): LocalImage = copy(state = state)
    }

    /**
     * Local video that still needs to be uploaded.
     */
    data class LocalVideo(
        override val id: PendingMessageId,
        val sourceUrl: Uri,
        override val state: MessageState
    ) : PendingMessage {
        override fun withState(state: MessageState): LocalVideo = copy(state = state)
    }

    /**
     * Local voice note pending upload and processing.
     */
    data class LocalVoiceNote(
        override val id: PendingMessageId,
        val style: MessageStyle? = null,
        val sourceUrl: Uri,
        val duration: Duration,
        override val state: MessageState
    ) : PendingMessage {

        /**
         * Style defaults to null, and copy carries it through unchanged with the duration and
         * source.
         */
        override fun withState(state: MessageState): LocalVoiceNote = copy(state = state)

    }
}
