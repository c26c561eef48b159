/*
 * Renders the last room-creation step on a 400 x 800 dp Robolectric screen and records the
 * CreateRoom events it sends. Each test seeds only defaultRoomName. The tests check three cases:
 * the default name kept as is, typed text trimmed with the lock switched, and a blank name
 * blocked.
 */
package fm.here.ui.createroom

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import fm.here.design.theme.PreviewSurface
import fm.here.ui.features.createroom.FinalizeNewRoom
import fm.here.ui.features.createroom.FinalizeNewRoomContent
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Creating a room: the last step sends the room's name and whether it is open. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class FinalizeNewRoomTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Filled by the state's send callback. An empty list means the button sent nothing.
     */
    private val events = mutableListOf<FinalizeNewRoom.Event>()

    /**
     * Apart from defaultRoomName and send, every field stays as in FinalizeNewRoom.State.EMPTY.
     */
    private fun show(defaultRoomName: String) = compose.setContent {
        PreviewSurface {
            FinalizeNewRoomContent(FinalizeNewRoom.State.EMPTY.copy(defaultRoomName = defaultRoomName, send = { events += it }))
        }
    }

    @Test
    fun theSuggestedNameIsSentAsAnOpenRoom() {
        show("Ann's room")
        compose.onNodeWithText("Open room").assertExists()
        // Nothing is edited, so the default name is sent and the switch is still in its open
        // position.
        compose.onNodeWithText("Create room").performClick()
        assertEquals(listOf(FinalizeNewRoom.Event.CreateRoom("Ann's room", isUnlocked = true)), events)
    }

    @Test
    fun aTypedNameIsTrimmedAndTheLockIsKept() {
        show("Ann's room")
        // hasSetTextAction finds the single editable field. The replacement swaps its whole text,
        // and "  Board games " should arrive trimmed as "Board games".
        compose.onNode(hasSetTextAction()).performTextReplacement("  Board games ")
        // The only toggleable node is the open/locked switch. One click turns it off, which shows
        // "Locked room" and sends isUnlocked = false.
        compose.onNode(isToggleable()).performClick()
        compose.onNode(isToggleable()).assertIsOff()
        compose.onNodeWithText("Locked room").assertExists()
        compose.onNodeWithText("Create room").performClick()
        assertEquals(listOf(FinalizeNewRoom.Event.CreateRoom("Board games", isUnlocked = false)), events)
    }

    @Test
    fun aBlankNameCannotBeCreated() {
        // "   " trims to nothing, so the click below must send no event at all.
        show("   ")
        compose.onNodeWithText("Create room").performClick()
        assertEquals(emptyList<FinalizeNewRoom.Event>(), events)
    }
}
