/*
 * Checks when onboarding pages allow continuing and which field errors the profile edit form
 * shows. Each page object is reused: update is given a state built from Onboarding.State.EMPTY,
 * and canContinue is then read. The edit form test renders EditProfileContent from a mutable state
 * and flips fields to switch errors on and off.
 */
package fm.here.ui.profile

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.Username
import fm.here.design.theme.PreviewSurface
import fm.here.ui.features.onboarding.Onboarding
import fm.here.ui.features.onboarding.pages.DisplayNamePage
import fm.here.ui.features.onboarding.pages.UsernamePage
import fm.here.ui.features.profile.EditProfile
import fm.here.ui.features.profile.EditProfileContent
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Profile and onboarding edits: which names and usernames may be saved, and the field errors. */
@RunWith(RobolectricTestRunner::class)
class ProfileEditChecksTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun aDisplayNameMustHaveTextAndStayUnder130() {
        // One page instance serves every case. Each call to update replaces the state the page
        // judges.
        val page = DisplayNamePage("", "")
        // apply returns the page itself, so canContinue is read after update has run.
        fun canContinueWith(name: String?) = page.apply { update(Onboarding.State.EMPTY.copy(displayName = name)) }.canContinue
        assertEquals(false, canContinueWith(null))
        assertEquals(false, canContinueWith("   "))
        // 129 characters passes and 130 fails, so a display name must stay below 130.
        assertEquals(true, canContinueWith("a".repeat(129)))
        assertEquals(false, canContinueWith("a".repeat(130)))
    }

    @Test
    fun onlyACheckedOrKeptUsernameLetsOnboardingGoOn() {
        val page = UsernamePage("", "")
        // Only a Username that is Valid, or Unchanged and non-empty, allows continuing.
        fun canContinueWith(username: Username) = page.apply { update(Onboarding.State.EMPTY.copy(username = username)) }.canContinue
        assertEquals(true, canContinueWith(Username.Valid("ann")))
        assertEquals(true, canContinueWith(Username.Unchanged("ann")))
        // An unchanged but empty username is refused.
        assertEquals(false, canContinueWith(Username.Unchanged("")))
        // A username still being checked blocks, just as a rejected one does.
        assertEquals(false, canContinueWith(Username.Checking("ann")))
        assertEquals(false, canContinueWith(Username.Invalid("ann", "taken")))
    }

    @Test
    fun theEditFormFlagsAnEmptyNameAndALongBio() {
        // Held in state so the reassignment below recomposes the form without calling setContent
        // again.
        val state = androidx.compose.runtime.mutableStateOf(
            EditProfile.State.EMPTY.copy(profile = UserProfile.EMPTY, displayName = "", bio = "b".repeat(131)),
        )
        compose.setContent { PreviewSurface { EditProfileContent(state.value) } }
        compose.onNodeWithText("Your name can't be empty").assertExists()
        compose.onNodeWithText("Your bio is too long").assertExists()
        // Swapping the values moves the error from the bio to the name. A 131-character name is
        // too long, while "ok" clears the bio error.
        state.value = state.value.copy(displayName = "n".repeat(131), bio = "ok")
        compose.onNodeWithText("Your name is too long").assertExists()
        compose.onNodeWithText("Your bio is too long").assertDoesNotExist()
    }
}
