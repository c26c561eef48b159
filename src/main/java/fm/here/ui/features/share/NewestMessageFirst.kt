/*
 * Orders chat and message pairs so that the pair whose latest message is most recent comes first.
 */
package fm.here.ui.features.share

import fm.here.core.features.chat.data.ChatMessage
import fm.here.core.features.chat.data.ChatSummary

import kotlin.comparisons.compareValues

internal class NewestMessageFirst : Comparator<Pair<ChatSummary, ChatMessage?>> {
    /**
     * The arguments are swapped to get descending order, and because compareValues ranks null
     * lowest, pairs without a message timestamp sort last.
     */
    override fun compare(a: Pair<ChatSummary, ChatMessage?>, b: Pair<ChatSummary, ChatMessage?>): Int =
        compareValues(b.second?.createdAt, a.second?.createdAt)
}
