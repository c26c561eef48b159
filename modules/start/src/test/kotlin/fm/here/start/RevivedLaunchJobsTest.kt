package fm.here.start

import androidx.test.core.app.ApplicationProvider
import fm.here.app.HereApp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The revived jobs that start the app again or from a link, each from a fresh app against
 * the class's stand-in server, driven as a person would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HereApp::class, shadows = [AppHost.InstalledSplits::class], qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RevivedLaunchJobsTest : AppHost() {
    /**
     * A new process restores the saved session; when the server ends it (a password reset on another device),
     * while the app runs or while its process is gone, the app says so and clears the saved file.
     */
    @Test
    fun relaunchRestoresSavedSessionUntilServerEndsIt() = app {
        signUp("j7@gmail.com")
        signIn("j7@gmail.com")
        steps("relaunch;wait:Rooms")
        assertShows("Rooms", "Chats", "Friends", "Profile")
        assertEquals(1, sessionFiles().count { it.length() > 0 })

        resetPassword("j7@gmail.com", "newsecret7")
        steps("wait:Your session has expired. Please sign in again.")
        assertEquals(listOf(0L), sessionFiles().map { it.length() })

        signIn("j7@gmail.com", "newsecret7")
        steps("background;kill")
        resetPassword("j7@gmail.com", "newsecret8")
        steps("relaunch;wait:Your session has expired. Please sign in again.")
        assertEquals(listOf(0L), sessionFiles().map { it.length() })
    }

    /** A pasted link that is no invitation is refused; a pasted invitation joins the room. */
    @Test
    fun pastedInvitationJoinsRoom() = app {
        val room = newRoom("j19a@gmail.com", "Den Paste")
        signUp("j19@gmail.com")
        signIn("j19@gmail.com")
        steps("type:Room link=https://service.example/admin;tap:Join by link;wait:That doesn't look like a room link.")
        steps("type:Room link=https://service.example/$room;tap:Join by link;wait:You're invited to Den Paste;tap:Join room;wait:Chat")
        assertShows("Den Paste")
    }

    /** A link opened from another app, on the website's alias host, shows the invitation. */
    @Test
    fun linkFromAnotherAppShowsInvitation() = app {
        val room = newRoom("j19b@gmail.com", "Den Open")
        signUp("j19c@gmail.com")
        signIn("j19c@gmail.com")
        steps("open:https://website.example/$room;wait:You're invited to Den Open")
        assertShows("Room invite", "Join room")
    }

    /** A room made through the REST API by another account; its id is the reference in its invitation link. */
    private fun newRoom(owner: String, title: String): String =
        post("local-rooms", JSONObject().put("title", title), signUp(owner).token).getJSONObject("room").getString("id")

    /** Another device resets [identifier]'s password through the REST API, which ends its sessions. */
    private fun resetPassword(identifier: String, password: String) {
        post("local-auth/password-reset/request", JSONObject().put("identifier", identifier))
        val code = checkNotNull(resetCode(identifier))
        post("local-auth/password-reset/confirm", JSONObject().put("identifier", identifier).put("code", code).put("newPassword", password))
    }

    private fun sessionFiles() = ApplicationProvider.getApplicationContext<HereApp>().noBackupFilesDir
        .listFiles { file -> file.name.startsWith("session-") }.orEmpty().toList()
}
