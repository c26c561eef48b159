/*
 * Runs three plain JUnit checks with no Android runner. They confirm that a positioned emoji
 * reaction converts to the API form and back unchanged, that an update built from server data
 * replaces a text message's body, and that collecting the latest messages over an empty chat list
 * emits an empty list.
 */
package fm.here.core

import fm.here.api.features.chat.data.ChatMessageUpdatableData
import fm.here.base.data.UserId
import fm.here.base.data.degrees
import fm.here.core.data.Emoji
import fm.here.core.data.Reaction
import fm.here.core.data.toApi
import fm.here.core.data.toCore
import fm.here.core.features.chat.ChatDatabase
import fm.here.core.features.chat.data.ChatMessage
import fm.here.core.features.chat.data.MessageContent
import fm.here.core.features.chat.data.toCore
import fm.here.core.features.chat.emitLatestMessages
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The chat data that the server's updates and the app's own sends pass through. */
class ChatDataRulesTest {
    @Test
    fun aPlacedReactionKeepsItsPlaceOnTheWayToTheServer() {
        val position = Reaction.Position(xFraction = 0.25f, yFraction = 0.75f, angle = 90.degrees, scale = 2f)
        val reaction = Reaction.Emoji(UserId("u1"), "Ann", Emoji("👍"), position)
        // toApi can return null. The round trip must keep every field, including the position's
        // fractions, angle and scale.
        assertEquals(reaction, reaction.toApi()?.toCore())
    }

    @Test
    fun anEditedTextMessageShowsItsNewBody() {
        val original = ChatMessage.EMPTY.copy(content = MessageContent.Text("old"))
        // update takes the existing message and returns it with the new body.
        val edited = ChatMessageUpdatableData(message = "new").toCore().update(original)
        assertEquals("new", (edited.content as MessageContent.Text).message)
    }

    @Test
    fun noChatsGiveAnEmptyMessageList() = runBlocking {
        // first() needs one emission: an empty chat list must still emit, or first() would throw.
        val messages = flow { emitLatestMessages(persistentListOf<ChatDatabase>()) }.first()
        assertEquals(emptyList<ChatMessage>(), messages)
    }
}
