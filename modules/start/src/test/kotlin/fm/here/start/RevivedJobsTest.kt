package fm.here.start

import androidx.test.core.app.ActivityScenario
import fm.here.app.HereApp
import fm.here.ui.HereActivity
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The revived jobs (notes/jobs.md, tag R), each from a fresh app against the class's stand-in server, driven
 * as a person would, checked on the text on the screen. Each test has its own accounts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HereApp::class, shadows = [AppHost.InstalledSplits::class], qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RevivedJobsTest : AppHost() {
    /** J9 + J12: sign up, onboard (name, username, avatar skipped), land on the home tabs. */
    @Test
    fun signUpAndOnboardingLeadHome() = app {
        steps("tap:Create account;type:Gmail address=j9@gmail.com;type:New password=secret123;tap:Create account;wait:Continue")
        steps("type:Name=Jo Nine;tap:Continue;wait:Pick a username;tap:Continue;wait:Skip;tap:Skip;wait:Rooms")
        assertShows("Rooms", "Chats", "Friends", "Profile")
    }

    /** J8: sign in to an existing account. */
    @Test
    fun signInOpensHome() = app {
        signUp("j8@gmail.com")
        signIn("j8@gmail.com")
        assertShows("Rooms", "Chats", "Friends", "Profile")
    }

    /** J10: reset the password with the mailed code, then sign in with the new one. */
    @Test
    fun passwordResetLetsTheNewPasswordIn() = app {
        signUp("j10@gmail.com")
        steps("tap:Reset password;type:Email or username=j10@gmail.com;tap:Send code;wait:Enter reset code")
        val code = checkNotNull(resetCode("j10@gmail.com"))
        steps("type:Reset code=$code;type:New password=newsecret1;tap:Update password;wait:Sign in with your email or username and password.")
        signIn("j10@gmail.com", "newsecret1")
    }

    /** J11: sign out from the profile's settings, back to sign-in. */
    @Test
    fun signOutReturnsToSignIn() = app {
        signUp("j11@gmail.com")
        signIn("j11@gmail.com")
        // The settings button, next to the palette, right of "Edit profile" (it has no label).
        steps("tap:Profile;wait:Edit profile;tap:@586,796;wait:Sign out;tap:Sign out;wait:Sign in with your email or username and password.")
    }

    /** J17: create a room; it shows in the Rooms tab. */
    @Test
    fun createdRoomShowsInRooms() = app {
        signUp("j17@gmail.com")
        signIn("j17@gmail.com")
        // Creating opens the room; back in the Rooms tab it is listed.
        steps("type:Room name=Den Seventeen;tap:Create room;wait:Chat;tap:Back;wait:Rooms;wait:Den Seventeen")
    }

    /** J24: in an open room, a sent chat message shows in the feed. */
    @Test
    fun roomChatMessageShowsInFeed() = app {
        signUp("j24@gmail.com")
        signIn("j24@gmail.com")
        openNewRoom("Den Chat")
        steps("type:Message=hello room;tap:Send message;wait:hello room")
    }

    /** J25: a note added in the room shows in its Notes. */
    @Test
    fun roomNoteIsSaved() = app {
        signUp("j25@gmail.com")
        signIn("j25@gmail.com")
        openNewRoom("Den Notes")
        steps("tap:Notes;tap:Add note;type:Note text=buy milk;tap:Save note;wait:buy milk;wait:Add note")
    }

    /** J44: the profile tab shows the name; an edited bio shows on it. */
    @Test
    fun profileShowsNameAndEditedBio() = app {
        signUp("j44@gmail.com")
        signIn("j44@gmail.com")
        steps("tap:Profile;wait:j44;tap:Edit profile;type:Bio=likes rooms;tap:Save;wait:likes rooms")
    }

    /** J38: start a DM with a friend (made friends through the REST API) and send a message; it shows. */
    @Test
    fun directMessageToFriend() = app { messageNewFriend("j38", "cal38", "hi cal") }

    /** J37: after a DM is sent, the Chats tab lists the conversation with its last message. */
    @Test
    fun chatsListConversationWithLastMessage() = app {
        messageNewFriend("j37", "cal37", "hi there")
        steps("tap:Back;tap:Chats;wait:cal37;wait:hi there")
    }

    /** J40: find another user with the Friends tab's search and send a friend request from their profile. */
    @Test
    fun searchedUserGetsFriendRequest() = app {
        signUp("dee40@gmail.com")
        signUp("j40@gmail.com")
        signIn("j40@gmail.com")
        // The search list offers no add button to a stranger; their profile does.
        steps("tap:Friends;tap:Search people;type:Search=dee;wait:dee40;tap:dee40;wait:Add friend;tap:Add friend;wait:Friend request sent")
    }

    private class User(val uid: String, val token: String)

    private lateinit var scenario: ActivityScenario<HereActivity>

    private fun app(test: () -> Unit) = launch(first = 1.0) { scenario = it; test() }

    private fun steps(steps: String) = steps.split(';').forEach { step(scenario, it, pause = 0.3) }

    private fun assertShows(vararg texts: String) {
        val screen = screenText()
        texts.forEach { assertTrue("'$it' not in $screen", it in screen) }
    }

    private fun signIn(identifier: String, password: String = PASSWORD) =
        steps("wait:Sign in with your email or username and password.;type:Email or username=$identifier;type:Password=$password;tap:Sign in;wait:Rooms")

    /** [own] and [friend] are made friends through the REST API; [own] signs in and sends [text] in their DM. */
    private fun messageNewFriend(own: String, friend: String, text: String) {
        val user = signUp("$own@gmail.com")
        val other = signUp("$friend@gmail.com")
        post("friends/request", JSONObject().put("receiver", user.uid), other.token)
        post("friends/request/approve", JSONObject().put("requester", other.uid), user.token)
        signIn("$own@gmail.com")
        // The friend's page; its message button (no label) opens the conversation.
        steps("tap:Friends;wait:$friend;tap:$friend;wait:@$friend;tap:@360,796;wait:2;type:Message=$text;tap:Send message;wait:$text")
    }

    private fun openNewRoom(name: String) = steps("type:Room name=$name;tap:Create room;wait:Chat")

    /** An account made through the server's REST API, as another phone would. */
    private fun signUp(email: String): User =
        post("local-auth/signup", JSONObject().put("email", email).put("password", PASSWORD))
            .let { User(it.getJSONObject("user").getString("uid"), it.getString("token")) }

    private fun post(path: String, body: JSONObject, token: String? = null): JSONObject {
        val http = URL("https://service.example/api/$path").openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.setRequestProperty("Content-Type", "application/json")
        token?.let { http.setRequestProperty("X-Auth-Token", it) }
        http.outputStream.use { it.write(body.toString().toByteArray()) }
        check(http.responseCode in 200..299) { "$path: ${http.responseCode} ${http.errorStream?.bufferedReader()?.readText()}" }
        return http.inputStream.bufferedReader().readText().let { if (it.isBlank()) JSONObject() else JSONObject(it) }
    }

    private fun resetCode(identifier: String): String? =
        server!!.javaClass.getMethod("resetCode", String::class.java).invoke(server, identifier) as String?

    private companion object {
        const val PASSWORD = "secret123"
    }
}
