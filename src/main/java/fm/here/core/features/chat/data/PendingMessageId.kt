package fm.here.core.features.chat.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.util.UUID

/**
 * Opaque id token for pending messages. This is an internal id that is used for matching a new message and
 * associating things like [MessageState] with a pending message.
 *
 * It should not be treated as permanent unique identifier of a message, since just like a regular chat
 * message, it can progress to a different state.
 */
@Parcelize
@JvmInline
value class PendingMessageId(val token: String) : Parcelable {

    companion object {

        /**
         * Factory method to create a new, random [PendingMessageId].
         */
        fun new(): PendingMessageId {
            // Built from a random UUID string, so separately created ids are practically never
            // equal.
            return PendingMessageId(UUID.randomUUID().toString())
        }
    }

}
