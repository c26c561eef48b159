/*
 * Renders RevivedRoomFeed from a snapshot whose messages are listed newest first. It then checks
 * the on-screen vertical order: the older-history label at the top, then the messages from oldest
 * to newest.
 */
package fm.here.ui

import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import fm.here.api.features.room.service.LocalRoomSnapshot
import fm.here.api.features.room.service.LocalRoomSummary
import fm.here.api.features.room.service.LocalSnapshotHasMore
import fm.here.api.features.room.service.LocalSnapshotMessage
import fm.here.design.theme.PreviewSurface
import fm.here.ui.features.welcome.RevivedRoomFeed
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Room chat: the snapshot lists the newest message first, and the feed draws it at the bottom. */
@RunWith(RobolectricTestRunner::class)
class RevivedRoomFeedTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun newestIsAtTheBottomAndTheOlderHistoryLabelAtTheTop() {
        // Built newest first, so "third" is the latest message.
        val messages = listOf("third", "second", "first").map { LocalSnapshotMessage(it, "u1", type = "text", text = it) }
        val snapshot = LocalRoomSnapshot(
            LocalRoomSummary("r1"), emptyList(), messages, emptyList(), LocalSnapshotHasMore(false, true, false),
        )
        compose.setContent { PreviewSurface { RevivedRoomFeed(snapshot, "u1", emptyMap()) } }
        val older = ApplicationProvider.getApplicationContext<android.content.Context>()
            .getString(R.string.revived_latest_messages_only)
        // Reads each node's top edge in the order expected from top to bottom.
        val tops = listOf(older, "first", "second", "third").map { compose.onNodeWithText(it).getUnclippedBoundsInRoot().top }
        // Every top must be strictly above the next; the list itself is the failure message.
        assertTrue(tops.toString(), tops.zipWithNext().all { (above, below) -> above < below })
    }
}
