package fm.here.ui.features.chats.chat

import androidx.paging.LoadState
import fm.here.core.features.chat.data.ChatMessage
import fm.here.core.features.chat.data.MessageContent
import fm.here.core.features.chat.data.MessageId
import fm.here.design.components.chat.RunPosition

/** How many of the oldest loaded messages may come into view before the next older page is asked for. */
internal const val PAGE_PREFETCH_DISTANCE = 5

/**
 * True when the oldest loaded messages are within [PAGE_PREFETCH_DISTANCE] items of being shown
 * and no page is loading or known to be the last. [lastVisibleIndex] is -1 when nothing shows.
 */
internal fun needsOlderPage(lastVisibleIndex: Int, totalItemsCount: Int, pageLoadState: LoadState): Boolean =
    pageLoadState is LoadState.NotLoading &&
        !pageLoadState.endOfPaginationReached &&
        totalItemsCount > 0 &&
        lastVisibleIndex >= totalItemsCount - 1 - PAGE_PREFETCH_DISTANCE

/**
 * Where the message at [index] of a newest-first list sits in its run. It joins the message shown
 * below it (the newer one, index - 1) and above it (the older one, index + 1) when [canMergeWith]
 * allows it; system messages never join a run.
 */
internal fun runPosition(messages: List<ChatMessage>, index: Int): RunPosition {
    val message = messages[index]
    fun joins(other: ChatMessage?) =
        canMergeWith(message, other) && message.content !is MessageContent.System && other?.content !is MessageContent.System
    return RunPosition.of(below = joins(messages.getOrNull(index - 1)), above = joins(messages.getOrNull(index + 1)))
}

/**
 * Index in a newest-first list before which the unread line goes: the last read message, when
 * newer messages follow it. Null when it is the newest, missing, or not given.
 */
internal fun unreadLineIndex(messages: List<ChatMessage>, lastReadId: MessageId?): Int? =
    lastReadId?.let { id -> messages.indexOfFirst { it.id == id } }?.takeIf { it > 0 }
