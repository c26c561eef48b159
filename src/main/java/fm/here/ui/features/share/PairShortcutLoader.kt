/*
 * Holds one chat pair so its shortcut can be built later, for example inside a coroutine.
 */
package fm.here.ui.features.share

import fm.here.core.features.chat.data.ChatMessage
import fm.here.core.features.chat.data.ChatSummary

internal class PairShortcutLoader(
    private val manager: ShareManager,
    private val pair: Pair<ChatSummary, ChatMessage?>,
) {
    /**
     * Only the chat summary is used; the paired message is ignored.
     */
    suspend fun load() = manager.shortcutForChat(pair.first)
}
