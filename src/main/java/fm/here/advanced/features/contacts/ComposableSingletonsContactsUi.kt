/*
 * Keeps three composable lambdas as properties of one object, so each lambda is built once and the
 * same instance is returned on every access: a button label, a preview of the contacts screen and
 * a sync icon. The preview starts from Contacts.State.EMPTY and copies in only a granted
 * permission and two contacts, one with no emails or phones and one with both. Sync status, send
 * and photo URIs therefore keep their empty defaults.
 */
@file:OptIn(ExperimentalPermissionsApi::class)

package fm.here.advanced.features.contacts

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus

import fm.here.advanced.R
import fm.here.core.data.immutableListOf
import fm.here.core.features.contacts.data.Contact
import fm.here.design.components.Icon
import fm.here.design.components.Text

internal object ComposableSingletonsContactsUi {
  /**
   * The RowScope receiver means this can only be invoked inside a row-scoped content slot, such as
   * a button's content.
   */
  internal val grantPermissionLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Grant READ_CONTACTS permission.")
  }

  // Preview content with sample contacts and the permission already granted.
  internal val contactsPreview: @Composable () -> Unit = {
    ContactsContent(Contacts.State.EMPTY.copy(
        permissionStatus = PermissionStatus.Granted,
        contacts = immutableListOf<Contact>(
            Contact(
                id = 0,
                displayName = "Foo Bar",
                givenName = "Foo",
                familyName = "Bar",
                emails = emptyList(),
                phones = emptyList(),
            ),
            Contact(
                id = 123,
                displayName = "Alex Sample",
                givenName = "Alex",
                familyName = "Sample",
                emails = listOf<Contact.Email>(
                    Contact.Email("alex@sample.example", ""),
                    Contact.Email("alex.sample@mail.example", ""),
                ),
                phones = listOf<Contact.Phone>(Contact.Phone("+15550100123", "")),
            ),
        ),
    ))
  }

  /**
   * contentDescription gives accessibility services a label for this icon.
   */
  internal val syncContactsIcon: @Composable () -> Unit = {
    Icon(
      painter = painterResource(id = R.drawable.ic_cloud_upload),
      contentDescription = "Sync Contacts",
    )
  }
}
