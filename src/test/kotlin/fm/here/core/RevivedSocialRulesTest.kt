/*
 * Drives RevivedChatsManager and RevivedFriendsManager against FakeSocial, an in-memory
 * LocalSocialService, and checks both the managers' state and the requests the fake logs. Each
 * test binds a manager to Ann, calls its methods in the order a screen would, and reads
 * state.value right after each call. With UnconfinedTestDispatcher the coroutines run eagerly, so
 * no test advances time. Tests change the fake's mutable fields mid-run (chats, pageSize,
 * sendFailure, friends, hold) to steer what later calls return, then assert on calls to prove a
 * request went out once, twice or never.
 */
package fm.here.core

import fm.here.api.features.room.service.LocalBoardPhoto
import fm.here.api.features.room.service.LocalGif
import fm.here.api.features.social.service.LocalChatMessage
import fm.here.api.features.social.service.LocalChatPage
import fm.here.api.features.social.service.LocalChatSummary
import fm.here.api.features.social.service.LocalChatUpdate
import fm.here.api.features.social.service.LocalFriend
import fm.here.api.features.social.service.LocalFriends
import fm.here.api.features.social.service.LocalMessageEdit
import fm.here.api.features.social.service.LocalPerson
import fm.here.api.features.social.service.LocalSocialHttpException
import fm.here.api.features.social.service.LocalSocialService
import fm.here.core.features.auth.RevivedAccountManager.Account
import fm.here.core.features.social.RevivedChatsManager
import fm.here.core.features.social.RevivedFriendsManager
import fm.here.core.features.social.RevivedSocialError
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Chats (paging, unread, sending, groups) and friends as the Chats and Friends tabs use them. */
@OptIn(ExperimentalCoroutinesApi::class)
class RevivedSocialRulesTest {

    /**
     * Serves chats, message pages and friends from its mutable fields and logs each exercised
     * request to calls as a short readable line. The members no test exercises return fixed
     * successes or empty flows.
     */
    private class FakeSocial : LocalSocialService {
        /**
         * Entries appear in call order; tests count matching entries, so a duplicate or suppressed
         * request shows up here.
         */
        val calls = mutableListOf<String>()
        /**
         * c1 is a direct chat with Bea and 3 unread; c2 is a group whose groupId is g1 and whose
         * role starts as member, which the leave test later flips to owner.
         */
        var chats = listOf(
            LocalChatSummary(id = "c1", friend = BEA, lastMessage = null, unreadCount = 3, updatedAtMs = 20),
            LocalChatSummary(id = "c2", friend = null, lastMessage = null, unreadCount = 0, updatedAtMs = 10,
                title = "Band", members = listOf(BEA, CAL), memberCount = 3, groupId = "g1", role = "member"),
        )
        /** Messages of c1, oldest first; a page holds at most [pageSize]. */
        var history = (1..5).map { message("m$it", createdAtMs = it * 100L) }
        /**
         * How many of the newest matching messages one page returns; the paging test raises it to
         * 5 to fetch the rest in one go.
         */
        var pageSize = 2
        /**
         * When non-null, every send fails with it.
         */
        var sendFailure: Exception? = null
        /**
         * Starts with Cal as the only incoming request and no friends.
         */
        var friends = LocalFriends(emptyList(), incoming = listOf(CAL), outgoing = emptyList(), hasMore = false)
        /**
         * When set, every friend action suspends in act until the test completes it.
         */
        var hold: CompletableDeferred<Unit>? = null

        override suspend fun chats(): Result<List<LocalChatSummary>> = Result.success(chats).also { calls += "chats" }
        /**
         * Keeps messages strictly older than beforeMs, or all when it is null, then returns the
         * newest pageSize of them. hasMore is true when any were left out. Example: beforeMs 400
         * keeps m1 to m3, so the page is m2, m3 with hasMore true.
         */
        override suspend fun messages(chatId: String, beforeMs: Long?): Result<LocalChatPage> {
            calls += "messages $chatId $beforeMs"
            // A message with no createdAtMs counts as 0, so it passes every cursor.
            val older = history.filter { beforeMs == null || (it.createdAtMs ?: 0) < beforeMs }
            val page = older.takeLast(pageSize)
            return Result.success(LocalChatPage(chatId, page, hasMore = older.size > page.size))
        }
        override suspend fun markRead(chatId: String, lastMessageId: String) =
            Result.success(Unit).also { calls += "read $chatId $lastMessageId" }
        override suspend fun send(chatId: String, text: String, messageId: String, replyToId: String?): Result<Unit> {
            calls += "send $chatId $text $messageId"
            return sendFailure?.let { Result.failure(it) } ?: Result.success(Unit)
        }
        /**
         * Members are logged sorted, so the assertion does not depend on toggle order; the new
         * chat is always c3.
         */
        override suspend fun createGroup(name: String, memberIds: List<String>) =
            Result.success("c3").also { calls += "createGroup '$name' ${memberIds.sorted()}" }
        override suspend fun leaveGroup(groupId: String) = Result.success(Unit).also { calls += "leave $groupId" }
        override suspend fun addMembers(groupId: String, memberIds: List<String>) =
            Result.success(Unit).also { calls += "add $groupId $memberIds" }
        override suspend fun renameGroup(groupId: String, name: String) =
            Result.success(Unit).also { calls += "rename $groupId $name" }
        override suspend fun friends(): Result<LocalFriends> = Result.success(friends).also { calls += "friends" }
        override suspend fun search(query: String): Result<List<LocalPerson>> =
            Result.success(listOf(DAN)).also { calls += "search $query" }
        override suspend fun requestFriend(userId: String): Result<Unit> = act("request $userId")
        override suspend fun answerRequest(requesterId: String, accept: Boolean): Result<Unit> = act("answer $requesterId $accept")
        override suspend fun removeFriend(userId: String): Result<Unit> = act("remove $userId")
        /**
         * Logs before suspending, so a second call made while the first is held would still appear
         * as a second entry.
         */
        private suspend fun act(call: String): Result<Unit> {
            calls += call
            hold?.await()
            return Result.success(Unit)
        }

        /**
         * No update flow emits anything, so state changes here come only from the manager's own
         * calls.
         */
        override suspend fun sendGif(chatId: String, gif: LocalGif, messageId: String, replyToId: String?) = Result.success(Unit)
        override suspend fun sendPhoto(chatId: String, photo: LocalBoardPhoto, messageId: String, replyToId: String?) = Result.success(Unit)
        override suspend fun editMessage(chatId: String, messageId: String, text: String) = Result.success(LocalMessageEdit(text, 1))
        override suspend fun toggleReaction(messageId: String, emoji: String?, customReaction: String?) = Result.success(Unit)
        override suspend fun message(chatId: String, messageId: String): Result<LocalChatPage?> = Result.success(null)
        override suspend fun startChat(friendId: String, text: String) = Result.success("c9")
        override fun listUpdates(): Flow<LocalChatUpdate> = emptyFlow()
        override fun friendUpdates(): Flow<LocalChatUpdate> = emptyFlow()
        override fun updates(chatId: String): Flow<LocalChatUpdate> = emptyFlow()
    }

    /**
     * JUnit builds a new test instance per method, so each test starts with a fresh fake and an
     * empty log.
     */
    private val service = FakeSocial()
    private val ann = Account("Ann", "ann", "u1")

    /**
     * Binding loads c1 with 3 unread. Opening it fetches the newest page (m4, m5 at pageSize 2,
     * with hasMore), marks it read up to the newest message m5 and zeroes the unread count in the
     * list.
     */
    @Test
    fun openingAChatLoadsTheNewestPageAndMarksItRead() = runTest(UnconfinedTestDispatcher()) {
        val chats = RevivedChatsManager(service, backgroundScope, nowMs = { 1_000L })
        chats.bind(ann)
        assertEquals(3, chats.state.value.chats.first().unreadCount)

        chats.open(chats.state.value.chats.first())
        val open = chats.state.value.open!!
        assertEquals(listOf("m4", "m5"), open.messages.map { it.id })
        assertTrue(open.hasMore)
        assertTrue(service.calls.contains("read c1 m5"))
        assertEquals(0, chats.state.value.chats.first().unreadCount)

        // Nothing newer than m5 arrived, so this refresh must not send a second read for it.
        chats.refreshConversation()
        assertEquals(1, service.calls.count { it == "read c1 m5" })
    }

    /**
     * The first page is m4, m5; m4 was created at 400, so the next request uses 400 as its cursor
     * and prepends m2, m3.
     */
    @Test
    fun olderPagesUseTheOldestMessageAsCursor() = runTest(UnconfinedTestDispatcher()) {
        val chats = annsFirstChatOpen()
        chats.loadOlder()
        assertTrue(service.calls.contains("messages c1 400"))
        assertEquals(listOf("m2", "m3", "m4", "m5"), chats.state.value.open!!.messages.map { it.id })

        // With page size 5 the cursor 200 request returns only m1 and hasMore false.
        service.pageSize = 5
        chats.loadOlder()
        assertEquals(listOf("m1", "m2", "m3", "m4", "m5"), chats.state.value.open!!.messages.map { it.id })
        assertFalse(chats.state.value.open!!.hasMore)
        // Once hasMore is false this call must not reach the service: the 200 request stays single
        // and no request uses m1's time, 100.
        chats.loadOlder()
        assertEquals(1, service.calls.count { it == "messages c1 200" })
        assertTrue(service.calls.none { it == "messages c1 100" })
    }

    /** Ann's chats with her first chat open. */
    private fun TestScope.annsFirstChatOpen() = RevivedChatsManager(service, backgroundScope).apply {
        // bind loads the chat list, so open can take c1, the first summary.
        bind(ann)
        open(state.value.chats.first())
    }

    /**
     * A blank draft sends nothing. An HTTP 429 maps to RateLimited, keeps the draft with its
     * spaces and stores a pendingMessageId; the retry reuses that id, and success clears draft and
     * id.
     */
    @Test
    fun aFailedSendKeepsItsDraftAndRetriesWithTheSameId() = runTest(UnconfinedTestDispatcher()) {
        val chats = annsFirstChatOpen()
        chats.editDraft("   ")
        chats.send()
        assertTrue(service.calls.none { it.startsWith("send") })

        chats.editDraft(" hi ")
        service.sendFailure = LocalSocialHttpException(429)
        chats.send()
        val failed = chats.state.value.open!!
        assertEquals(RevivedSocialError.RateLimited, failed.error)
        assertEquals(" hi ", failed.draft)
        val id = failed.pendingMessageId!!

        service.sendFailure = null
        chats.send()
        // Both attempts carry the same id, and the text goes out trimmed to hi though the draft
        // kept " hi ".
        assertEquals(listOf("send c1 hi $id", "send c1 hi $id"), service.calls.filter { it.startsWith("send") })
        assertEquals("", chats.state.value.open!!.draft)
        assertNull(chats.state.value.open!!.pendingMessageId)
    }

    /**
     * Sending a gif while replying to m5 clears replying.
     */
    @Test
    fun aGifSentAsAReplyUsesUpTheQuote() = runTest(UnconfinedTestDispatcher()) {
        val chats = annsFirstChatOpen()
        chats.replyTo("m5")
        chats.sendGif(LocalGif("g1", "https://i.giphy.com/g1.gif", "https://i.giphy.com/g1.gif", 100.0, 100.0))
        assertNull(chats.state.value.open!!.replying)
    }

    /**
     * The first create has only a blank name and no members, so nothing is sent. Toggling u3 twice
     * removes it, so u2 and u4 go out with the blank name trimmed to ''. The new chat c3 opens and
     * newGroup is cleared. Then a member adds someone and leaves c2; once the role is owner, leave
     * sends nothing.
     */
    @Test
    fun groupsNeedAMemberCountTheCreatorAndOnlyNonOwnersLeave() = runTest(UnconfinedTestDispatcher()) {
        val chats = RevivedChatsManager(service, backgroundScope)
        chats.bind(ann)
        chats.startGroup()
        chats.editGroupName("   ")
        chats.createGroup()
        assertTrue(service.calls.none { it.startsWith("createGroup") })
        chats.toggleGroupMember("u2")
        chats.toggleGroupMember("u3")
        chats.toggleGroupMember("u3")
        chats.toggleGroupMember("u4")
        chats.createGroup()
        assertTrue(service.calls.contains("createGroup '' [u2, u4]"))
        assertNull(chats.state.value.newGroup)
        assertEquals("c3", chats.state.value.open?.chatId)
        // 3 is the two chosen members plus the creator, Ann.
        assertEquals(3, chats.state.value.open?.memberCount)

        val group = chats.state.value.chats.single { it.id == "c2" }
        chats.open(group)
        chats.startAddMembers()
        chats.toggleAddMember("u5")
        chats.saveAddMembers()
        // Group calls use the groupId g1, not the chat id c2.
        assertTrue(service.calls.contains("add g1 [u5]"))
        chats.leaveGroup()
        assertTrue(service.calls.contains("leave g1"))
        assertNull(chats.state.value.open)

        // Flipping the role only takes effect after refresh reloads the list and c2 is reopened
        // from it.
        service.chats = service.chats.map { if (it.id == "c2") it.copy(role = "owner") else it }
        chats.refresh()
        chats.open(chats.state.value.chats.single { it.id == "c2" })
        chats.leaveGroup()
        // Still one leave: as owner the second leaveGroup never reached the service.
        assertEquals(1, service.calls.count { it == "leave g1" })
    }

    /**
     * While hold keeps the accept suspended, u3 stays in pending and a second answer is not sent.
     * Completing hold finishes the action, pending empties, and the reload shows Cal as a friend
     * with no incoming requests.
     */
    @Test
    fun friendActionsArePendingUntilDoneAndThenReload() = runTest(UnconfinedTestDispatcher()) {
        val friends = RevivedFriendsManager(service, backgroundScope)
        friends.bind(ann)
        assertEquals(listOf(CAL), friends.state.value.friends?.incoming)

        // A fresh unfinished deferred, so act suspends on it.
        service.hold = CompletableDeferred()
        friends.answer("u3", accept = true)
        friends.answer("u3", accept = true)
        assertEquals(setOf("u3"), friends.state.value.pending)
        assertEquals(1, service.calls.count { it == "answer u3 true" })

        // The list is replaced before the release so the reload after the action returns the
        // accepted state.
        service.friends = LocalFriends(listOf(LocalFriend(CAL, online = true)), emptyList(), emptyList(), false)
        // Under the unconfined dispatcher, complete resumes the held action inline, so the lines
        // below already see its outcome.
        service.hold!!.complete(Unit)
        assertEquals(emptySet<String>(), friends.state.value.pending)
        assertEquals(listOf(CAL), friends.state.value.friends?.friends?.map { it.person })
        assertEquals(emptyList<LocalPerson>(), friends.state.value.friends?.incoming)
    }

    /**
     * " d " trims to one character, so search sets Invalid without a request. " da " is searched
     * as da. "da " trims to the same query, so results stay; "dan" differs, so they are cleared.
     */
    @Test
    fun searchNeedsTwoCharactersAndDropsStaleQueries() = runTest(UnconfinedTestDispatcher()) {
        val friends = RevivedFriendsManager(service, backgroundScope)
        friends.bind(ann)
        friends.editQuery(" d ")
        friends.search()
        assertEquals(RevivedSocialError.Invalid, friends.state.value.searchError)
        assertTrue(service.calls.none { it.startsWith("search") })

        friends.editQuery(" da ")
        friends.search()
        assertTrue(service.calls.contains("search da"))
        assertEquals(listOf(DAN), friends.state.value.results)
        friends.editQuery("da ")
        assertEquals(listOf(DAN), friends.state.value.results)
        friends.editQuery("dan")
        assertNull(friends.state.value.results)
    }

    /**
     * Ids u2 to u4 are the ones the group toggles and friend answers refer to.
     */
    private companion object {
        val BEA = LocalPerson("u2", "Bea", "bea", null)
        val CAL = LocalPerson("u3", "Cal", "cal", null)
        val DAN = LocalPerson("u4", "Dan", "dan", null)

        /**
         * Every message is from u2, Bea, and its text equals its id.
         */
        fun message(id: String, createdAtMs: Long) =
            LocalChatMessage(id = id, senderId = "u2", type = "text", text = id, createdAtMs = createdAtMs)
    }
}
