package fm.here.start

import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.onNodeWithText
import fm.here.app.HereApp
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The revived jobs that take a picked or shared photo, with the group controls
 * and the room feed's order: real small images through the host's photo picker and share intent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HereApp::class, shadows = [AppHost.InstalledSplits::class], qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RevivedPhotoJobsTest : AppHost() {
    /** The avatar picked during onboarding is uploaded and shows on the profile. */
    @Test
    fun onboardingAvatarShowsOnProfile() = app {
        steps("tap:Create account;type:Gmail address=p12@gmail.com;type:New password=secret123;tap:Create account;wait:Continue")
        // The avatar's edit button (no label) sits under it.
        steps("type:Name=Pia;tap:Continue;wait:Pick a username;tap:Continue;wait:Skip;tap:@360,676;pick:${image("p12")}")
        steps("wait:(Pia);tap:Continue;wait:Rooms;tap:Profile;wait:(Pia)")
    }

    /** A new avatar from the profile editor shows; a mood over 50 characters is refused with a word. */
    @Test
    fun profileAvatarAndTooLongMood() = app {
        signUp("p44@gmail.com")
        signIn("p44@gmail.com")
        steps("tap:Profile;wait:Edit profile;tap:Edit profile;wait:Change avatar;tap:Change avatar;pick:${image("p44")}")
        steps("wait:(p44);tap:Cancel;wait:Set your mood;tap:Set your mood;type:…=${"so happy ".repeat(6)};tap:@360,300")
        steps("wait:Some profile details are not valid.")
    }

    /** A photo goes on the board; an unreadable file says so and the room stays open; the photo is deleted. */
    @Test
    fun boardPhotoUnreadableFileAndDelete() = app {
        signUp("p26@gmail.com")
        signIn("p26@gmail.com")
        openNewRoom("Den Photos")
        steps("tap:Board;tap:Add photo;pick:${image("p26")};wait:(Image)")
        val unreadable = image("p26-bad").apply { writeText("not an image") }
        steps("tap:Add photo;pick:$unreadable;wait:This photo could not be read.")
        assertShows("Den Photos", "Board", "(Image)")
        // The item's buttons scroll sideways; its Delete asks in a dialog with a Delete of its own.
        steps("tap:Image;drag:Mirror=-400,0;wait:1;tap:Delete;wait:Delete item?;tap:Delete;wait:The board is empty")
    }

    /**
     * The sticker maker cuts a picked photo out and the sticker goes on the board; so do the photos its front and
     * back camera take of a picture (a square on a white ground).
     */
    @Test
    fun stickerMakerPutsCutOutOnBoard() = app {
        signUp("p27@gmail.com")
        signIn("p27@gmail.com")
        openNewRoom("Den Stickers")
        // The board's add buttons scroll sideways; the maker asks for the camera, then its gallery button (no label).
        val maker = "drag:Add GIF=-400,0;tap:Add sticker;wait:Make a sticker;tap:Make a sticker"
        steps("tap:Board;$maker;allow;tap:@236,932;pick:${image("p27")};wait:Add sticker;tap:Add sticker;wait:(Image)")
        // The host's first camera start fails (README), so the camera is tried on the maker's second opening (the
        // front camera), then on its third with the back one; the shutter has no label.
        val shoot = "wait:2;tap:@432,932;wait:Add sticker;tap:Add sticker;wait:3"
        steps("camera:${image("p27-camera")};$maker;$shoot;$maker;tap:Switch camera;$shoot")
        assertEquals(screenText().toString(), 3, screenText().count { it == "(Image)" })
    }

    /** A photo sent in a conversation is its last message in the Chats list. */
    @Test
    fun conversationPhoto() = app {
        messageNewFriend("p38", "cal38p", "a photo next")
        steps("tap:Add photo;pick:${image("p38")};wait:1;tap:Back;tap:Chats;wait:cal38p;wait:Sent a photo")
    }

    /** A group's owner is offered no Leave; a member leaves the group. */
    @Test
    fun ownerHasNoLeaveAndMemberLeaves() = app {
        val own = signUp("p42@gmail.com")
        val cal = signUp("cal42@gmail.com")
        befriend(own, cal)
        post("groups", JSONObject().put("userIds", JSONArray().put(cal.uid)).put("name", "Owned Den"), own.token)
        post("groups", JSONObject().put("userIds", JSONArray().put(own.uid)).put("name", "Cal Den"), cal.token)
        signIn("p42@gmail.com")
        steps("tap:Chats;wait:Owned Den;tap:Owned Den;wait:(Group settings);tap:Group settings;wait:Add members")
        assertFalse(screenText().toString(), "Leave group" in screenText())
        steps("tap:Close;tap:Back;wait:Cal Den;tap:Cal Den;wait:(Group settings);tap:Group settings;tap:Leave group")
        // The confirming dialog, over the settings, has a Leave group of its own.
        steps("wait:You will stop getting messages from this group.;tap:Leave group;wait:Owned Den")
        assertFalse(screenText().toString(), "Cal Den" in screenText())
    }

    /** An image shared from another app is sent to a chat; back in the app, the chat's last message is it. */
    @Test
    fun sharedImageGoesToChat() = app {
        messageNewFriend("p51", "cal51", "hello")
        // The share sheet's send button has no label.
        steps("shareimage:${image("p51")};wait:cal51;tap:cal51;tap:@640,1338;wait:2;foreground")
        steps("tap:Back;tap:Chats;wait:cal51;wait:Sent a photo")
    }

    /** The room feed shows the newest message at the bottom. */
    @Test
    fun roomFeedNewestAtBottom() = app {
        signUp("p24@gmail.com")
        signIn("p24@gmail.com")
        openNewRoom("Den Order")
        steps("type:Message=older line;tap:Send message;wait:older line;type:Message=newer line;tap:Send message;wait:newer line")
        val top = { text: String -> compose.onNodeWithText(text).getUnclippedBoundsInRoot().top }
        assertTrue(top("older line") < top("newer line"))
    }
}
