package fm.here.start

import fm.here.app.HereApp
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The revived chats, groups and profiles jobs through the start, each from a fresh app
 * with its own accounts; other users act through the server's REST API, as another phone would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HereApp::class, shadows = [AppHost.InstalledSplits::class], qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RevivedSocialJobsTest : AppHost() {
    /** The sender edits their own message from its options; the new text replaces it. */
    @Test
    fun ownMessageIsEdited() = app {
        messageNewFriend("j38e", "cal38e", "hi cal")
        steps("longpress:hi cal;wait:Edit message;tap:Edit message;wait:Change your message and save it.")
        // The dialog's field holds the message's text; saving closes it.
        steps("type:hi cal=hi all;tap:Edit message;wait:hi all")
    }

    /** A new group with a friend, renamed from its settings; the conversation's bar shows the new name. */
    @Test
    fun groupIsRenamed() = app {
        val user = signUp("j42@gmail.com")
        val friend = signUp("gus42@gmail.com")
        befriend(user, friend)
        signIn("j42@gmail.com")
        steps("tap:Chats;tap:New group;wait:gus42;tap:gus42;tap:New group;wait:(Group settings)")
        steps("tap:Group settings;wait:Edit name;tap:Edit name;type:Group name=Crew;tap:Save;wait:Crew")
    }

    /** Another user's profile page shows their name, username and bio, and offers no mood of one's own. */
    @Test
    fun otherUsersProfileShowsNameUsernameAndBio() = app {
        val other = signUp("dee45@gmail.com")
        val profile = JSONObject().put("displayName", "Dee Five").put("bio", "paints walls")
        call("PATCH", "userProfiles/${other.uid}", JSONObject().put("profilePatch", profile), other.token)
        signUp("j45@gmail.com")
        signIn("j45@gmail.com")
        steps("tap:Friends;tap:Search people;type:Search=dee;wait:Dee Five;tap:Dee Five;wait:paints walls")
        assertShows("Dee Five", "@dee45", "paints walls")
        assertFalse(screenText().toString(), "Set your mood" in screenText())
    }
}
