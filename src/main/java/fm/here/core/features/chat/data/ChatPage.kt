/*
 * Parcelable chat summary with a list of messages and a limit.
 */
package fm.here.core.features.chat.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ChatPage(
    val summary: ChatSummary,
    val messages: List<ChatMessage>,
    val limit: Int
) : Parcelable
