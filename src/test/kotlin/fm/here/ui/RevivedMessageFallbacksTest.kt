/*
 * Tests how a message or a quoted reply falls back when it has no text of its own.
 * MessageFallbacks maps a message type string to one of three given labels. replyText and
 * replyAuthor read string resources, so they are called inside compose content, and their results
 * are compared with the same resources read through the application context.
 */
package fm.here.ui

import androidx.compose.ui.test.junit4.createComposeRule
import fm.here.api.features.social.service.LocalChatReply
import fm.here.api.features.social.service.LocalPerson
import fm.here.ui.features.welcome.MessageFallbacks
import fm.here.ui.features.welcome.replyAuthor
import fm.here.ui.features.welcome.replyText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Conversation: what a message or a quoted reply shows when it has no text of its own. */
@RunWith(RobolectricTestRunner::class)
class RevivedMessageFallbacksTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun messageTypesFallBackToMediaInviteOrUnsupported() {
        val fallbacks = MessageFallbacks(media = "media", invite = "invite", unsupported = "unsupported")
        // Five type strings all map to the media label.
        assertEquals(listOf("media", "media", "media", "media", "media"),
            listOf("sticker", "voice note", "gif", "image", "video").map(fallbacks::forType))
        assertEquals("invite", fallbacks.forType("invite"))
        // Matching is case-sensitive: "Image" is not "image" and gets the unsupported label.
        assertEquals("unsupported", fallbacks.forType("Image"))
        // An empty type gets the unsupported label as well.
        assertEquals("unsupported", fallbacks.forType(""))
    }

    @Test
    fun repliesShowDeletedThenTextThenTheirType() {
        val shown = mutableListOf<String>()
        val people = mapOf("x" to LocalPerson("x", "Xena", "xena", null))
        // Collects results in call order, and a recomposition would append them again.
        compose.setContent {
            // Marked deleted, the reply shows the deleted label even though it has text.
            shown += replyText(LocalChatReply("1", "x", "text", "hi", deleted = true))
            shown += replyText(LocalChatReply("2", "x", "text", "hi"))
            // Type image maps to the photo label, sticker to the gif label, and an unknown type
            // such as poll to the generic message label.
            shown += replyText(LocalChatReply("3", "x", "image", null))
            shown += replyText(LocalChatReply("4", "x", "sticker", null))
            shown += replyText(LocalChatReply("5", "x", "poll", null))
            // An author equal to the current user shows "you", a known author shows the display
            // name, and a null author shows the unknown member label.
            shown += replyAuthor("me", people, "me")
            shown += replyAuthor("x", people, "me")
            shown += replyAuthor(null, people, null)
        }
        compose.waitForIdle()
        val res = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>().resources
        assertEquals(
            listOf(
                res.getString(R.string.revived_reply_deleted),
                "hi",
                res.getString(R.string.revived_reply_photo),
                res.getString(R.string.revived_reply_gif),
                res.getString(R.string.revived_reply_message),
                res.getString(R.string.revived_messages_you),
                "Xena",
                res.getString(R.string.revived_unknown_member),
            ),
            shown.take(8),
        )
    }
}
