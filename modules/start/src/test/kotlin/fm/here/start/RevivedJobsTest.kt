package fm.here.start

import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import fm.here.app.HereApp
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The revived jobs, each from a fresh app against the class's stand-in server, driven
 * as a person would, checked on the text on the screen. Each test has its own accounts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HereApp::class, shadows = [AppHost.InstalledSplits::class], qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RevivedJobsTest : AppHost() {
    /** Sign up, onboard (name, username, avatar skipped), land on the home tabs. */
    @Test
    fun signUpAndOnboardingLeadHome() = app {
        steps("tap:Create account;type:Gmail address=j9@gmail.com;type:New password=secret123;tap:Create account;wait:Continue")
        steps("type:Name=Jo Nine;tap:Continue;wait:Pick a username;tap:Continue;wait:Skip;tap:Skip;wait:Rooms")
        assertShows("Rooms", "Chats", "Friends", "Profile")
    }

    /** Sign in to an existing account. */
    @Test
    fun signInOpensHome() = app {
        signUp("j8@gmail.com")
        signIn("j8@gmail.com")
        assertShows("Rooms", "Chats", "Friends", "Profile")
    }

    /** Reset the password with the mailed code, then sign in with the new one. */
    @Test
    fun passwordResetLetsTheNewPasswordIn() = app {
        signUp("j10@gmail.com")
        steps("tap:Reset password;type:Email or username=j10@gmail.com;tap:Send code;wait:Enter reset code")
        val code = checkNotNull(resetCode("j10@gmail.com"))
        steps("type:Reset code=$code;type:New password=newsecret1;tap:Update password;wait:Sign in with your email or username and password.")
        signIn("j10@gmail.com", "newsecret1")
    }

    /** Sign out from the profile's settings, back to sign-in. */
    @Test
    fun signOutReturnsToSignIn() = app {
        signUp("j11@gmail.com")
        signIn("j11@gmail.com")
        // The settings button, next to the palette, right of "Edit profile" (it has no label).
        steps("tap:Profile;wait:Edit profile;tap:@586,796;wait:Sign out;tap:Sign out;wait:Sign in with your email or username and password.")
    }

    /** Create a room; it shows in the Rooms tab. */
    @Test
    fun createdRoomShowsInRooms() = app {
        signUp("j17@gmail.com")
        signIn("j17@gmail.com")
        // Creating opens the room; back in the Rooms tab it is listed.
        steps("type:Room name=Den Seventeen;tap:Create room;wait:Chat;tap:Back;wait:Rooms;wait:Den Seventeen")
    }

    /** In an open room, a sent chat message shows in the feed. */
    @Test
    fun roomChatMessageShowsInFeed() = app {
        signUp("j24@gmail.com")
        signIn("j24@gmail.com")
        openNewRoom("Den Chat")
        steps("type:Message=hello room;tap:Send message;wait:hello room")
    }

    /** A note added in the room shows in its Notes. */
    @Test
    fun roomNoteIsSaved() = app {
        signUp("j25@gmail.com")
        signIn("j25@gmail.com")
        openNewRoom("Den Notes")
        steps("tap:Notes;tap:Add note;type:Note text=buy milk;tap:Save note;wait:buy milk;wait:Add note")
    }

    /** The profile tab shows the name; an edited bio shows on it; one's own card from a room opens the mood sheet. */
    @Test
    fun profileShowsNameAndEditedBio() = app {
        signUp("j44@gmail.com")
        signIn("j44@gmail.com")
        steps("tap:Profile;wait:j44;tap:Edit profile;type:Bio=likes rooms;tap:Save;wait:likes rooms;tap:Rooms")
        openNewRoom("Den J44")
        steps("tap:1 person here;wait:j44 · Owner;tap:j44 · Owner;wait:Set your mood;tap:Set your mood;wait:Indie Flower")
    }

    /** Start a DM with a friend (made friends through the REST API) and send a message; it shows. */
    @Test
    fun directMessageToFriend() = app { messageNewFriend("j38", "cal38", "hi cal") }

    /** After a DM is sent, the Chats tab lists the conversation with its last message; one that gets a message moves first. */
    @Test
    fun chatsListConversationWithLastMessage() = app {
        val (user, friend) = messageNewFriend("j37", "cal37", "hi there")
        steps("tap:Back;tap:Chats;wait:cal37;wait:hi there;tap:Rooms")
        // More chats than the screen holds, each started by another person; cal37's is then the last.
        repeat(10) { post("v3/chat", JSONObject().put("uid", user.uid).put("message", "hello $it"), signUp("pal${it}j37@gmail.com").token) }
        steps("tap:Chats;wait:hello 9")
        post("v3/chat", JSONObject().put("uid", user.uid).put("message", "back to you"), friend.token)
        steps("wait:back to you")
        // The list stays at its top: the chat that moved first shows there, below the title bar.
        val top = compose.onNodeWithText("back to you").getUnclippedBoundsInRoot().top
        assertTrue(top >= compose.onNodeWithContentDescription("Refresh").getUnclippedBoundsInRoot().bottom)
    }

    /** Find another user with the Friends tab's search and send a friend request from their profile. */
    @Test
    fun searchedUserGetsFriendRequest() = app {
        signUp("dee40@gmail.com")
        signUp("j40@gmail.com")
        signIn("j40@gmail.com")
        // The search list offers no add button to a stranger; their profile does.
        steps("tap:Friends;tap:Search people;type:Search=dee;wait:dee40;tap:dee40;wait:Add friend;tap:Add friend;wait:Friend request sent")
        // Back from the profile, the tab shows the search and its result as it was left.
        steps("tap:Back;wait:1")
        assertShows("[field] dee", "dee40")
    }
}
