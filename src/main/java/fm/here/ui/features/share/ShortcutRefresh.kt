/*
 * Builds the dynamic shortcut list from the current chats. Each chat is paired with its first
 * cached message, stale chats are dropped, and the rest are sorted newest first. The list is then
 * cut to the platform's per-activity limit and the shortcuts are loaded at the same time in the
 * caller's scope.
 */
package fm.here.ui.features.share

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat

import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatSummary

import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

private class ShortcutRefresh(
    private val chats: PersistentMap<ChatId, ChatSummary>,
    private val manager: ShareManager,
) {
    suspend fun run(scope: CoroutineScope): List<ShortcutInfoCompat> =
        chats
            .values
            .asSequence()

            .map {
                // The first cached message is taken as the latest one; a null or empty list pairs
                // the chat with null.
                Pair(it, manager.chatRepository.messages(it.id).value?.firstOrNull())
            }

            .filter {
                // Chats without a timestamped latest message are kept.
                val latest = it.second?.createdAt
                    ?: return@filter true

                // Discard chats whose latest message is 30 or more days away.
                val age = (manager.clock.now() - latest).absoluteValue
                // absoluteValue means future timestamps are also judged by distance. For example,
                // 29 days and 23 hours gives inWholeDays 29, so the chat is kept.
                age.inWholeDays < 30
            }

            .sortedWith(NewestMessageFirst())

            .take(ShortcutManagerCompat.getMaxShortcutCountPerActivity(manager.context))
            .map { scope.async { PairShortcutLoader(manager, it).load() } }
            .toList()
            .awaitAll()
}
