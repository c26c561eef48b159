/*
 * Holds an immutable chat draft made of text and an attachment list. Its blank, capacity and
 * size-limit flags are computed once, when the draft is built. Edits return new copies, so every
 * copy computes its own flags again. Each attachment kind exposes a Uri through attachmentUrl.
 */
package fm.here.design.components.chat

import android.net.Uri
import kotlin.time.Duration

data class ChatInputBarDraft(
    val message: String,
    val attachments: List<Attachment>
) {
    /**
     * A message of only whitespace still counts as blank, but only while there are no attachments.
     */
    val isBlank: kotlin.Boolean = message.isBlank() && attachments.isEmpty()
    /**
     * Only one gif is allowed, so there is room only while none is present.
     */
    val roomForGif: Boolean = attachments.count { it is Attachment.Gif } < 1
    /**
     * Images and videos share a cap of ten: nine leaves room, ten does not.
     */
    val roomForImage: Boolean = attachments.count { it is Attachment.Image || it is Attachment.Video } < 10
    /**
     * Only true past the limits, for example 1001 characters, two gifs or eleven images and
     * videos. Voice notes are not counted.
     */
    val isTooBig = message.length > 1000 || attachments.count { it is Attachment.Gif } > 1 || attachments.count { it is Attachment.Image || it is Attachment.Video } > 10


    /**
     * Edits a copy of the list, so this draft stays unchanged. An index outside the list throws
     * from removeAt.
     */
    fun withoutAttachmentAt(index: Int): ChatInputBarDraft {
        return this.copy(
            attachments = attachments.toMutableList()
                .also { it.removeAt(index) }
        )
    }

    /**
     * Appends without checking capacity. Overflow only shows up in the new draft's isTooBig.
     */
    fun withAttachment(attachment: Attachment): ChatInputBarDraft =
        this.copy(attachments = attachments + attachment)

    companion object {
        val Empty = ChatInputBarDraft(message = "", emptyList())
    }

    sealed interface Attachment {
        val attachmentUrl: Uri

        /**
         * @property duration The length of the audio snippet.
         */
        data class VoiceNote(
            val url: Uri,
            val duration: Duration,
        ) : Attachment {
            override val attachmentUrl: Uri = url

        }

        data class Gif(
            val url: String
        ): Attachment{
            /**
             * Parsed once, when the Gif is built.
             */
            override val attachmentUrl: Uri = Uri.parse(url)
        }

        data class Image(
            val url: Uri
        ): Attachment{
            override val attachmentUrl: Uri = url
        }

        data class Video (
            val url: Uri
        ): Attachment{
            override val attachmentUrl: Uri = url
        }
    }
}
