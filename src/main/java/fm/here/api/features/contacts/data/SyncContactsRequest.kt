package fm.here.api.features.contacts.data

/**
 * Each request carries one numbered page of contacts.
 */
class SyncContactsRequest(
    val page: Int,
    val contacts: List<Contact>,
)
