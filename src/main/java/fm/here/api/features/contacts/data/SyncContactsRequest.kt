/*
 * Serializable body sending one page of contacts with its page number.
 */
package fm.here.api.features.contacts.data

import kotlinx.serialization.Serializable

@Serializable
class SyncContactsRequest(
    val page: Int,
    val contacts: List<Contact>,
)
