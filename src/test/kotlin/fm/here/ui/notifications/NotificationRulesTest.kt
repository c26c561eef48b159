/*
 * Checks the ranking and minimum display time of in-app banner kinds, and how UserIdSetNotNullFlow
 * filters ids. The sample banners are built from EMPTY placeholders, so only their kind decides
 * priority and minShowTime. The flow test collects a two-element flow into a list with
 * runBlocking.
 */
package fm.here.ui.notifications

import fm.here.base.data.UserId
import fm.here.core.features.chat.data.ChatMessage
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.chat.data.MessageContent
import fm.here.ui.features.notifications.NotificationOverlay.State.NotificationData
import fm.here.ui.features.notifications.UserIdSetNotNullFlow
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.collections.immutable.persistentSetOf
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** In-app banners: which banner outranks which, and how long each stays up. */
class NotificationRulesTest {
    private val ann = UserId("ann")
    private val bo = UserId("bo")

    /**
     * The chat, message and invite data are all EMPTY, so the banners differ only in kind.
     */
    private val call = NotificationData.DmCall(ChatSummary.EMPTY, ChatMessage.EMPTY, MessageContent.Invite.EMPTY)
    private val request = NotificationData.FriendRequest(ann)
    private val accepted = NotificationData.FriendAccepted(ann, bo)
    private val message = NotificationData.Message(ChatSummary.EMPTY, ChatMessage.EMPTY)

    @Test
    fun aCallOutranksARequestWhichOutranksAnAcceptanceWhichOutranksAMessage() {
        // The input is shuffled so that the sort, not the list order, decides the result. None
        // must rank below everything else.
        val byPriority = listOf(message, NotificationData.None, call, accepted, request).sortedByDescending { it.priority }
        assertEquals(listOf(call, request, accepted, message, NotificationData.None), byPriority)
    }

    @Test
    fun aCallStaysLongestAndNothingStaysForNone() {
        // Times fall with priority, from 30 s for a call down to 1 s for a message.
        assertEquals(30.seconds, call.minShowTime)
        assertEquals(5.seconds, request.minShowTime)
        assertEquals(2.seconds, accepted.minShowTime)
        assertEquals(1.seconds, message.minShowTime)
        assertEquals(Duration.ZERO, NotificationData.None.minShowTime)
    }

    @Test
    fun unknownIdsAreDroppedFromTheUsersToLoad() = runBlocking {
        // The second set holds only null. It must come out as an empty set, not be skipped, so the
        // result still has two elements.
        val sets = UserIdSetNotNullFlow(flowOf(persistentSetOf(ann, null, bo), persistentSetOf(null))).toList()
        assertEquals(listOf(setOf(ann, bo), emptySet<UserId>()), sets)
    }
}
