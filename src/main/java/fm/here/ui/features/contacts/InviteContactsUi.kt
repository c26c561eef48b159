package fm.here.ui.features.contacts

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

public object InviteContactsUi : Ui<InviteContacts.State> {
    @Composable
    override fun Content(state: InviteContacts.State, modifier: Modifier) {
        // Holds no state, so this one object renders every State passed in.
        InviteContactsContent(state = state, modifier = modifier)
    }
}
