/*
 * Feeds a collector the live online statuses of a chat's members by handing the member ids to the
 * presenter's online status repository.
 */
package fm.here.ui.features.chats.chat

import fm.here.base.data.UserId
import fm.here.core.data.OnlineStatus
import fm.here.core.features.chat.data.ChatSummary
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

// Switches to the online statuses of the current chat members.
internal suspend fun FlowCollector<PersistentMap<UserId, OnlineStatus>>.emitOnlineStatuses(
    presenter: PendingMessagesPresenter,
    it: ChatSummary,
) {
    // toSet drops duplicate member ids, and emitAll suspends until the repository flow completes
    // or the collector is cancelled.
    emitAll(presenter.onlineStatusRepository.observe(it.members.all().toSet()))
}
