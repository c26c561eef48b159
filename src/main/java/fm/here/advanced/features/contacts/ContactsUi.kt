package fm.here.advanced.features.contacts

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Stateless renderer: all rendering is delegated to ContactsContent.
 */
object ContactsUi : Ui<Contacts.State> {
    @Composable
    override fun Content(state: Contacts.State, modifier: Modifier) {
        ContactsContent(state, modifier)
    }
}
