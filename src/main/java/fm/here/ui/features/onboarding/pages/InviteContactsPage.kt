/*
 * Shows the contacts-invite step of onboarding from a Compose-observable copy of the invite state,
 * which update replaces with each new Onboarding.State. Its title and next event depend on whether
 * contacts permission has been granted.
 */
package fm.here.ui.features.onboarding.pages

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import fm.here.ui.features.contacts.InviteContacts
import fm.here.ui.features.contacts.ContactsPageContent
import fm.here.ui.features.onboarding.Onboarding
import fm.here.ui.features.onboarding.OnboardingPage

internal class InviteContactsPage(
    initialState: InviteContacts.State,
) : OnboardingPage {
    override val title: kotlin.String get() =
        if (pageState.hasContactsPermission) "Add contacts" else ""
    override val skipEvent: Onboarding.Event.CreateGroup = Onboarding.Event.CreateGroup
    /**
     * Without permission, advancing sends RequestContactsPermission and the title is empty. Once
     * permission is granted, advancing sends CreateGroup, the same event as skipping.
     */
    override val nextEvent: Onboarding.Event get() =
        if (pageState.hasContactsPermission) Onboarding.Event.CreateGroup else Onboarding.Event.RequestContactsPermission

    override val canContinue: Boolean
        get() = true

    override val description: Nothing? = null

    private var pageState by mutableStateOf(initialState)

    override fun update(state: Onboarding.State) {
        pageState = state.contactsPageState
    }

    @Composable
    override fun Content(send: (Onboarding.Event) -> Unit) {
        // The content's callback sends skipEvent, so that action also leads to CreateGroup.
        ContactsPageContent(pageState, {
            send(skipEvent)
        })
    }
}
