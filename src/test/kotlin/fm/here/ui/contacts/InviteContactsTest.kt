/*
 * Renders the contacts page under Robolectric and records every event it sends. Each test builds a
 * state by copying EMPTY, shows it through show, clicks on visible text and then compares the
 * recorded events in order. ann stands for someone matched as already here. bo is only an
 * address-book contact. Assertions depend on the exact labels "ADD", "Invite" and "Not now".
 */
package fm.here.ui.contacts

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import fm.here.base.data.UserId
import fm.here.core.data.immutableListOf
import fm.here.core.features.contacts.data.Contact
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.PreviewSurface
import fm.here.ui.features.contacts.ContactsPageContent
import fm.here.ui.features.contacts.InviteContacts
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Inviting contacts: people already here get an add button, the rest an invite. */
@RunWith(RobolectricTestRunner::class)
class InviteContactsTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Collects events in the order the page emits them. JUnit creates a new test-class instance
     * for each test, so the list starts empty every time.
     */
    private val events = mutableListOf<InviteContacts.Event>()
    private val ann = UserSummary.EMPTY.copy(id = UserId("ann"), displayName = "Ann", username = "ann")
    /**
     * An address-book entry with one phone entry. It is not among the matched users, so it should
     * get an invite rather than an add button.
     */
    private val bo = Contact(7, "Bo Berg", "Bo", "Berg", emptyList(), listOf(Contact.Phone("+15550100", "hash")))

    /**
     * Replaces the state's send with one that appends to events, so any send already in the state
     * is ignored. onDenied defaults to a no-op for tests that do not check it.
     */
    private fun show(state: InviteContacts.State, onDenied: () -> Unit = {}) = compose.setContent {
        PreviewSurface {
            ContactsPageContent(state.copy(send = { events += it }), onDenied)
        }
    }

    @Test
    fun aContactHereCanBeAddedAndAnyOtherInvited() {
        show(
            InviteContacts.State.EMPTY.copy(
                hasContactsPermission = true,
                matchedUsers = immutableListOf(ann),
                allContacts = immutableListOf(bo),
            ),
        )
        // ADD is clicked before Invite, so the expected list below must keep that order.
        compose.onNodeWithText("ADD").performClick()
        compose.onNodeWithText("Invite").performClick()
        assertEquals(listOf(InviteContacts.Event.OnAddFriendClick(ann.id), InviteContacts.Event.SendInvite(bo)), events)
    }

    @Test
    fun withoutPermissionNoContactIsShown() {
        show(InviteContacts.State.EMPTY.copy(allContacts = immutableListOf(bo)))
        compose.onNodeWithText("Find your friends").assertExists()
        compose.onNodeWithText("Bo Berg").assertDoesNotExist()
    }

    @Test
    fun refusingTheSettingsDialogClosesItAndGivesUp() {
        var denied = false
        // Starts with the permission dialog already open. "Not now" must both send the dismiss
        // event and call onDenied.
        show(InviteContacts.State.EMPTY.copy(showContactsPermissionDialog = true), onDenied = { denied = true })
        compose.onNodeWithText("Not now").performClick()
        assertEquals(listOf<InviteContacts.Event>(InviteContacts.Event.DismissContactsPermissionDialog), events)
        assertEquals(true, denied)
    }
}
