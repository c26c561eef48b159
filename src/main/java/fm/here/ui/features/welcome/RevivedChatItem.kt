/*
 * Bundles one chat message with a nullable user summary and a mine flag. Reactions default to an
 * empty list, edited to false and reply to null.
 */
package fm.here.ui.features.welcome

import fm.here.api.features.social.service.LocalChatReply
import fm.here.core.data.Reaction
import fm.here.core.features.chat.data.ChatMessage
import fm.here.design.components.profile.UserSummary

class RevivedChatItem(
    val message: ChatMessage,
    val user: UserSummary?,
    val mine: Boolean,
    val reactions: List<Reaction> = emptyList(),
    val edited: Boolean = false,
    val reply: LocalChatReply? = null,
    val replyAuthor: String = "",
)
