/*
 * Checks the group-name rule in GroupsRepository and the errors GroupContent shows while the name
 * changes. The boundary cases are 50 versus 51 characters, empty text, whitespace-only text and
 * leading or trailing whitespace.
 */
package fm.here.ui.groups

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import fm.here.core.features.groups.GroupsRepository
import fm.here.design.theme.PreviewSurface
import fm.here.ui.features.groups.settings.GroupContent
import fm.here.ui.features.groups.settings.GroupSettings
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Group settings and renaming: which names may be saved, and the errors the settings screen shows. */
@RunWith(RobolectricTestRunner::class)
class GroupRulesTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun aGroupNameHasTextNoOuterSpacesAndAtMost50Characters() {
        // isValidGroupName is an extension scoped to GroupsRepository, so with() is needed to call
        // it.
        fun valid(name: String) = with(GroupsRepository) { name.isValidGroupName() }
        assertEquals(true, valid("Team"))
        // Exactly 50 characters passes and 51 fails, so the limit is inclusive.
        assertEquals(true, valid("n".repeat(50)))
        assertEquals(false, valid("n".repeat(51)))
        assertEquals(false, valid(""))
        assertEquals(false, valid("   "))
        // A leading space or a trailing newline is enough to fail, even though the name has text.
        assertEquals(false, valid(" Team"))
        assertEquals(false, valid("Team\n"))
    }

    @Test
    fun theSettingsScreenFlagsAnEmptyOrTooLongName() {
        // A delegated mutableStateOf, so each assignment below recomposes GroupContent without
        // calling setContent again.
        var state by mutableStateOf(GroupSettings.State.Loaded.EMPTY.copy(name = ""))
        compose.setContent { PreviewSurface { GroupContent(state) } }
        compose.onNodeWithText("The group name can't be empty").assertExists()

        state = state.copy(name = "n".repeat(51))
        compose.onNodeWithText("The group name can be at most 50 characters").assertExists()

        // At exactly 50 characters neither error is shown.
        state = state.copy(name = "n".repeat(50))
        compose.onNodeWithText("The group name can be at most 50 characters").assertDoesNotExist()
        compose.onNodeWithText("The group name can't be empty").assertDoesNotExist()
    }
}
