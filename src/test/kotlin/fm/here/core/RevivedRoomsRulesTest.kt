/*
 * Drives RevivedRoomsManager against FakeRooms and a shared RevivedInvitations. It checks the room
 * list order, note editing with revisions and conflicts, photo errors, and invitation links.
 * FakeRooms records each call as a string and builds its answers when called, so changing rooms,
 * elements or created between calls changes the next answer; a set failWith makes every call fail.
 * signedIn builds the manager before switching the account state to signed in, and openRoom then
 * brings it to the foreground and opens r1.
 */
package fm.here.core

import fm.here.api.features.room.service.LocalBoardPhoto
import fm.here.api.features.room.service.LocalGif
import fm.here.api.features.room.service.LocalRoomActivity
import fm.here.api.features.room.service.LocalRoomLink
import fm.here.api.features.room.service.LocalRoomSnapshot
import fm.here.api.features.room.service.LocalRoomSummary
import fm.here.api.features.room.service.LocalRoomUpdate
import fm.here.api.features.room.service.LocalRoomsHttpException
import fm.here.api.features.room.service.LocalRoomsService
import fm.here.api.features.room.service.LocalSnapshotElement
import fm.here.api.features.room.service.LocalSnapshotHasMore
import fm.here.core.features.auth.RevivedAccountManager
import fm.here.core.features.lobby.RevivedInvitations
import fm.here.core.features.lobby.RevivedRoomsManager
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rooms list, invitations and room notes as the lobby and the Notes section use them. */
@OptIn(ExperimentalCoroutinesApi::class)
class RevivedRoomsRulesTest {

    private class FakeRooms : LocalRoomsService {
        var rooms = listOf(room("r1", "Kitchen"), room("r2", "Garden"))
        var elements = listOf(note("n1", "shopping", REVISION_A))
        val calls = mutableListOf<String>()
        var failWith: Exception? = null
        var created = room("r9", "Fresh")

        /**
         * value is a lambda run only when no failure is set, so it reads the fake's fields at call
         * time.
         */
        private fun <T> answer(call: String, value: () -> T): Result<T> {
            calls += call
            return failWith?.let { Result.failure(it) } ?: Result.success(value())
        }

        override suspend fun list() = answer("list") { rooms }
        override suspend fun create(title: String) = answer("create $title") { created }
        override suspend fun rename(roomId: String, title: String) = answer("rename $roomId") { title }
        override suspend fun resolveLink(reference: String) =
            answer("resolve $reference") { LocalRoomLink("r7", "Attic", isMember = false) }
        /**
         * A snapshot uses the matching listed summary or an untitled one, and always the current
         * elements.
         */
        override suspend fun snapshot(roomId: String) = answer("snapshot $roomId") {
            LocalRoomSnapshot(
                room = rooms.firstOrNull { it.id == roomId } ?: room(roomId, null),
                members = emptyList(),
                messages = emptyList(),
                elements = elements,
                hasMore = LocalSnapshotHasMore(members = false, messages = false, elements = false),
            )
        }
        override suspend fun enter(roomId: String) = answer("enter $roomId") { }
        override suspend fun createNote(roomId: String, text: String) = answer("createNote $roomId $text") { "n2" }
        override suspend fun saveNote(roomId: String, noteId: String, text: String, revision: String) =
            answer("saveNote $roomId $noteId $text $revision") { }
        override suspend fun addPhoto(roomId: String, photo: LocalBoardPhoto) = answer("addPhoto") { "p1" }
        override suspend fun moveElement(roomId: String, elementId: String, x: Double, y: Double, width: Double, height: Double, rotation: Double) = answer("move") { }
        override suspend fun mirrorElement(roomId: String, elementId: String, mirrored: Boolean) = answer("mirror") { }
        override suspend fun orderElement(roomId: String, elementId: String, front: Boolean) = answer("order") { }
        override suspend fun deleteElement(roomId: String, elementId: String) = answer("delete") { }
        override suspend fun gifs(query: String, sticker: Boolean, offset: Int) = answer("gifs") { emptyList<LocalGif>() }
        override suspend fun addGif(roomId: String, gif: LocalGif, sticker: Boolean) = answer("addGif") { "g1" }
        override suspend fun sendMessage(roomId: String, text: String) = answer("send $roomId $text") { }
        override suspend fun toggleReaction(roomId: String, messageId: String, emoji: String?, customReaction: String?) =
            answer("react") { true }
        override suspend fun activity(roomIds: List<String>) =
            answer("activity ${roomIds.joinToString(",")}") { emptyList<LocalRoomActivity>() }
        /**
         * updates never emits and suspends until cancelled, so no live updates reach the manager.
         */
        override fun updates(roomId: String): Flow<LocalRoomUpdate> = flow { awaitCancellation() }
    }

    private val service = FakeRooms()
    private val accounts = MutableStateFlow(RevivedAccountManager.State())
    /**
     * The website origin and the one alias host decide which invitation links parse.
     */
    private val invitations = RevivedInvitations("https://service.example", setOf("website.example"))

    private fun TestScope.signedIn(): RevivedRoomsManager {
        val manager = RevivedRoomsManager(service, accounts, backgroundScope, invitations)
        // The account is set after construction, so the manager sees a change from signed out to
        // signed in.
        accounts.value = RevivedAccountManager.State(account = RevivedAccountManager.Account("Ann", "ann", "u1"))
        return manager
    }

    @Test
    fun theListKeepsServerOrderAndANewRoomComesFirst() = runTest(UnconfinedTestDispatcher()) {
        val manager = signedIn()
        // Signing in lists rooms first, then asks for activity on every listed room, in list
        // order.
        assertEquals(listOf("r1", "r2"), manager.getState().value.rooms.map { it.id })
        assertEquals("activity r1,r2", service.calls[1])

        // A blank title and a 100-character title are both refused before any call, so the count
        // stays at the two load calls.
        manager.createRoom("   ")
        manager.createRoom("x".repeat(100))
        assertEquals(2, service.calls.size)

        // The created room is r2, which is already listed: it moves to the front instead of being
        // duplicated, and becomes selected.
        service.created = room("r2", "Garden")
        manager.createRoom("  Garden ")
        // The title is trimmed before it is sent.
        assertEquals("create Garden", service.calls[2])
        assertEquals(listOf("r2", "r1"), manager.getState().value.rooms.map { it.id })
        assertEquals("r2", manager.getState().value.selectedRoom?.id)
    }

    @Test
    fun aNoteIsSavedAgainstTheRevisionItsDraftStartedFrom() = runTest(UnconfinedTestDispatcher()) {
        val manager = openRoom()
        manager.editNote("n1")
        // Opening an existing note records its text and the revision it was read at.
        val editor = manager.getState().value.note!!
        assertEquals("shopping", editor.original)
        assertEquals(REVISION_A, editor.revision)

        // A 2001-character draft is refused and the earlier draft stays.
        manager.editNoteDraft("x".repeat(2001))
        assertEquals("shopping", manager.getState().value.note?.draft)
        // Saving an unchanged draft makes no call, closes the editor and shows the unchanged
        // notice.
        manager.saveNote()
        assertNull(manager.getState().value.note)
        assertEquals(R.string.here_note_unchanged, manager.getState().value.notice)
        assertTrue(service.calls.none { it.startsWith("saveNote") })

        manager.editNote("n1")
        manager.editNoteDraft("shopping, milk")
        // The server's note changes before saving, so the reload after the save sees REVISION_B.
        service.elements = listOf(note("n1", "shopping, milk", REVISION_B))
        manager.saveNote()
        // The save carries REVISION_A, the revision the draft started from, not the newer one.
        assertTrue(service.calls.contains("saveNote r1 n1 shopping, milk $REVISION_A"))
        assertNull(manager.getState().value.note)
        assertEquals(R.string.here_note_saved, manager.getState().value.notice)
        // After the save, the snapshot is reloaded and shows REVISION_B.
        assertEquals(REVISION_B, manager.getState().value.snapshot?.elements?.single()?.revision)
    }

    @Test
    fun aConflictKeepsTheDraftAndReloadTakesTheNewRevision() = runTest(UnconfinedTestDispatcher()) {
        val manager = openRoom()
        manager.editNote("n1")
        manager.editNoteDraft("mine")
        // A 409 from the save maps to Error.Conflict, and the editor stays open with its draft.
        service.failWith = LocalRoomsHttpException(409)
        manager.saveNote()
        val editor = manager.getState().value.note!!
        assertEquals(RevivedRoomsManager.Error.Conflict, editor.error)
        assertEquals("mine", editor.draft)

        service.failWith = null
        service.elements = listOf(note("n1", "theirs", REVISION_B))
        // refreshRoom fetches the new snapshot, then reloadNote rebases the editor on it and drops
        // the error.
        manager.refreshRoom()
        manager.reloadNote()
        val reloaded = manager.getState().value.note!!
        assertEquals("theirs", reloaded.original)
        assertEquals(REVISION_B, reloaded.revision)
        assertNull(reloaded.error)
    }

    @Test
    fun aNewNoteMustNotBeBlankAndIsCreated() = runTest(UnconfinedTestDispatcher()) {
        val manager = openRoom()
        manager.newNote()
        // A blank new note makes no create call.
        manager.editNoteDraft("   ")
        manager.saveNote()
        assertTrue(service.calls.none { it.startsWith("createNote") })
        manager.editNoteDraft("to do")
        manager.saveNote()
        // The note is created in the open room with its text as given.
        assertTrue(service.calls.contains("createNote r1 to do"))
        assertEquals(R.string.here_note_created, manager.getState().value.notice)
        assertNull(manager.getState().value.note)
    }

    @Test
    fun anUnreadablePhotoIsReportedAndTheRoomStaysOpen() = runTest(UnconfinedTestDispatcher()) {
        val manager = openRoom()
        // The photo source is a lambda; its IOException is caught before any upload and reported
        // as UnreadablePhoto.
        manager.addPhoto { throw java.io.IOException("Cannot read image") }
        assertEquals(RevivedRoomsManager.Error.UnreadablePhoto, manager.getState().value.boardError)
        assertTrue(service.calls.none { it == "addPhoto" })
        assertEquals("r1", manager.getState().value.selectedRoom?.id)

        // The room goes on working: the next photo is sent.
        manager.addPhoto { LocalBoardPhoto(byteArrayOf(1), 1, 1) }
        assertTrue(service.calls.contains("addPhoto"))
        // A successful send clears the earlier board error.
        assertNull(manager.getState().value.boardError)
    }

    @Test
    fun invitationLinksNameOnlyRoomsOnTheWebsite() {
        // A path segment or a hash fragment names the room. Host case, surrounding spaces, the
        // default port 443, a trailing slash and the alias host are all accepted.
        assertEquals("abc", invitations.parse("https://service.example/abc"))
        assertEquals("abc", invitations.parse(" https://SERVICE.example:443/abc/ "))
        assertEquals("abc", invitations.parse("https://website.example/abc"))
        assertEquals("abc", invitations.parse("https://service.example/#abc"))
        // Rejected: plain http, user info, a non-default port, an unknown host, the segment Admin,
        // and more than one segment.
        assertNull(invitations.parse("http://service.example/abc"))
        assertNull(invitations.parse("https://user@service.example/abc"))
        assertNull(invitations.parse("https://service.example:8443/abc"))
        assertNull(invitations.parse("https://other.example/abc"))
        assertNull(invitations.parse("https://service.example/Admin"))
        assertNull(invitations.parse("https://service.example/a/b"))
        // linkFor builds on the website origin and refuses a reference containing a space.
        assertEquals("https://service.example/abc", invitations.linkFor("abc"))
        assertNull(invitations.linkFor("a b"))

        // offer parses and stores a pending reference. clear removes it only when given that same
        // reference, and restore does not replace an existing one.
        assertTrue(invitations.offer("https://website.example/abc"))
        invitations.clear("other")
        assertEquals("abc", invitations.pending.value)
        invitations.restore("zzz")
        assertEquals("abc", invitations.pending.value)
        invitations.clear("abc")
        assertNull(invitations.pending.value)
    }

    @Test
    fun anAcceptedInvitationEntersTheRoomAndIsCleared() = runTest(UnconfinedTestDispatcher()) {
        val manager = signedIn()
        // A signed-in manager resolves the offered link at once and attaches the resolved room r7.
        invitations.offer("https://service.example/attic")
        val invitation = manager.getState().value.invitation!!
        assertEquals("attic", invitation.reference)
        assertEquals("r7", invitation.room?.roomId)

        // Accepting enters r7, selects it and puts it ahead of the listed rooms. It also clears
        // the invitation both in state and in the shared RevivedInvitations.
        manager.acceptInvitation()
        assertTrue(service.calls.contains("enter r7"))
        assertEquals("r7", manager.getState().value.selectedRoom?.id)
        assertEquals(listOf("r7", "r1", "r2"), manager.getState().value.rooms.map { it.id })
        assertNull(manager.getState().value.invitation)
        assertNull(invitations.pending.value)
    }

    private fun TestScope.openRoom(): RevivedRoomsManager {
        val manager = signedIn()
        manager.setForeground(true)
        manager.open("r1")
        assertEquals("r1", manager.getState().value.selectedRoom?.id)
        // The opened room's snapshot already holds the fake's one note.
        assertEquals(1, manager.getState().value.snapshot?.elements?.size)
        return manager
    }

    private companion object {
        /**
         * Both revisions are 64-character strings that differ, so a save or reload shows which one
         * it used.
         */
        val REVISION_A = "a".repeat(64)
        val REVISION_B = "b".repeat(64)

        fun room(id: String, title: String?) = LocalRoomSummary(id = id, title = title)

        /**
         * Notes are editable TextElements that carry a revision.
         */
        fun note(id: String, text: String, revision: String) = LocalSnapshotElement(
            id = id, type = "TextElement", text = text, canEdit = true, revision = revision,
        )
    }
}
