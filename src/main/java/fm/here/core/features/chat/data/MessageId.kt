/*
 * A parcelable inline wrapper around a message token string, with an empty-token constant.
 */
package fm.here.core.features.chat.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
@JvmInline
value class MessageId(val token: String) : Parcelable {
    companion object {
        val EMPTY = MessageId("")
    }
}
