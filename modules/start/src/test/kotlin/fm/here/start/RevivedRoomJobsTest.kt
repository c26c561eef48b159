package fm.here.start

import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.onNodeWithContentDescription
import fm.here.app.HereApp
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The revived rooms jobs through the start, each from a fresh app with its own accounts; a
 * second user acts through the server's REST API, as another phone would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HereApp::class, shadows = [AppHost.InstalledSplits::class], qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RevivedRoomJobsTest : AppHost() {
    /** The Rooms tab lists the most recently active room first; a post moves the oldest up after a refresh. */
    @Test
    fun postedRoomMovesFirstAndFriendShows() = app {
        val user = signUp("j16@gmail.com")
        post("local-rooms", JSONObject().put("title", "Old Den"), user.token)
        val friend = signUp("fay16@gmail.com")
        post("local-rooms", JSONObject().put("title", "New Den"), user.token)
        signIn("j16@gmail.com")
        steps("wait:Old Den")
        assertFirst("New Den", "Old Den")
        // A new friend flies in the lobby's flock, above the rooms; the list stays at its top, the flock below the title bar.
        befriend(user, friend)
        steps("wait:(Friends online)")
        val bounds = { description: String -> compose.onNodeWithContentDescription(description).getUnclippedBoundsInRoot() }
        assertTrue(bounds("Friends online").top >= bounds("Refresh rooms").bottom && "New Den" in screenText())
        steps("tap:Old Den;wait:Chat;type:Message=back again;tap:Send message;wait:back again;tap:Back;wait:Rooms;tap:Refresh rooms;wait:1")
        assertFirst("Old Den", "New Den")
        // The list stayed at its top: the room now first shows below the title bar, not scrolled off under it.
        assertTrue(bounds("Old Den").top >= bounds("Refresh rooms").bottom)
    }

    /** The owner renames an open room from its settings; the room's bar shows the new name. */
    @Test
    fun ownerRenamesRoom() = app {
        signUp("j17r@gmail.com")
        signIn("j17r@gmail.com")
        openNewRoom("Den Before")
        steps("tap:Room settings;wait:Rename room;type:Room name=Den After;tap:Rename room;wait:Den After;tap:Close")
        steps("tap:Back;wait:Rooms;wait:Den After")
    }

    /** What another member posts shows in the open room without a tap. */
    @Test
    fun otherMembersPostShowsInOpenRoom() = app {
        val user = signUp("j18@gmail.com")
        val room = post("local-rooms", JSONObject().put("title", "Den Shared"), user.token).getJSONObject("room").getString("id")
        signIn("j18@gmail.com")
        steps("tap:Den Shared;wait:Chat")
        // Another member joins the room and posts from their phone.
        val other = signUp("ola18@gmail.com")
        call("GET", "room/$room/canJoin", null, other.token)
        post("local-rooms/$room/messages", JSONObject().put("text", "hello from ola"), other.token)
        steps("wait:hello from ola")
    }

    private fun assertFirst(first: String, second: String) {
        val screen = screenText()
        assertTrue("'$first' not above '$second' in $screen", screen.indexOf(first) in 0 until screen.indexOf(second))
    }
}
