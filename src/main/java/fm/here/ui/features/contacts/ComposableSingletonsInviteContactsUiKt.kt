/*
 * Holds composable lambdas for the invite-contacts screen, each kept in a private val and exposed
 * through a public getter whose JVM name is fixed with JvmName. Some are pieces of the screen (a
 * top bar, a FatAliens element, the permission dialog text) and the rest are previews that render
 * InviteContactsContent or ContactsPermissionDialog, mostly from copies of
 * InviteContacts.State.EMPTY.
 */
package fm.here.ui.features.contacts

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.immutableListOf
import fm.here.core.features.contacts.data.Contact
import fm.here.design.components.FatAliens
import fm.here.design.components.Text
import fm.here.design.components.TopBar
import fm.here.ui.R

@Suppress("UnusedReceiverParameter")
internal object `ComposableSingletonsInviteContactsUiKt` {
  /**
   * The caller supplies the content padding, which is applied to the top bar itself.
   */
  private val topBar: @Composable (PaddingValues) -> Unit = { contentPadding -> TopBar(
      "Invite Contacts", 
      null,
      Modifier.padding(contentPadding))
  }
  
  val lambda1619914716
    @JvmName("getLambda\$1619914716\$ui")
    get() = topBar
  
  private val fatAliens: @Composable () -> Unit = { FatAliens() }
  
  val lambda1153953955
    @JvmName("getLambda\$1153953955\$ui")
    get() = fatAliens
  
  /**
   * The ColumnScope receiver means it can only be called inside a column, and stringResource needs
   * a composition that has access to the app's resources.
   */
  private val permissionDialogText: @Composable ColumnScope.() -> Unit = {
    Text(text = stringResource(R.string.onboarding_contacts_permission_dialog_text), fontSize = 20.sp, fontWeight = FontWeight.W700)}
  
  val lambdaMinus1491688623
    @JvmName("getLambda\$_1491688623\$ui")
    get() = permissionDialogText
  
  /**
   * Sets both the loading flag and the permission dialog flag on the empty state.
   */
  private val permissionDialogStatePreview: @Composable () -> Unit = { InviteContactsContent(state = InviteContacts.State.EMPTY.copy(isLoadingContacts = true,
      showContactsPermissionDialog = true,
      )) 
    }
  
  val lambda477698455
    @JvmName("getLambda\$477698455\$ui")
    get() = permissionDialogStatePreview
  
  private val loadingPreview: @Composable () -> Unit = {
          InviteContactsContent(state = InviteContacts.State.EMPTY.copy(isLoadingContacts = true)) 
      }
  
  val lambda1717333616
    @JvmName("getLambda\$1717333616\$ui")
    get() = loadingPreview
  
  /**
   * Two contacts with no phones or emails; the list is set while isLoadingContacts is still true.
   */
  private val contactsPreview: @Composable () -> Unit = { val contact0 = Contact(
        id = 0L,
        displayName = "Contact Zero",
        givenName = "Contact",
        familyName = "Zero",
        phones = emptyImmutableList(),
        emails = emptyImmutableList()
      )
      val contact1 = Contact(
        id = 1L,
        displayName = "Contact One",
        givenName = "Contact",
        familyName = "One",
        phones = emptyImmutableList(),
        emails = emptyImmutableList()
      )
      val contacts = immutableListOf(
        contact0,
        contact1
      )

      InviteContactsContent(
        state = InviteContacts.State.EMPTY.copy(
          isLoadingContacts = true,
          allContacts = contacts,
        )
      )
    }
  
  val lambda1252301391
    @JvmName("getLambda\$1252301391\$ui")
    get() = contactsPreview
  
  /**
   * Renders the dialog by itself with empty callbacks, so confirming or dismissing does nothing.
   */
  private val permissionDialogPreview: @Composable () -> Unit = {
        ContactsPermissionDialog(
          onConfirm = {},
          onDismiss = {},
        )
    }
  
  val lambda3096481
    @JvmName("getLambda\$3096481\$ui")
    get() = permissionDialogPreview
}
