/*
 * Sends local contacts to the server through ContactsService and reports the outcome as a
 * ResultOrError of SyncResult or SyncError. The call runs in the context of the injected scope. It
 * converts the contacts to their API form, wraps them in a request, folds the service result into
 * the success or failure side, and logs any failure before returning it.
 */
package fm.here.core.features.contacts

import fm.here.api.features.contacts.data.SyncContactsRequest
import fm.here.api.features.contacts.service.ContactsService
import fm.here.base.data.ResultOrError
import fm.here.core.features.contacts.data.Contact
import fm.here.core.features.contacts.data.SyncError
import fm.here.core.features.contacts.data.SyncResult
import fm.here.core.features.contacts.data.toApi
import fm.here.core.features.contacts.data.toSyncError
import fm.here.core.features.contacts.data.toSyncResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import timber.log.Timber

class ContactsManager(
    private val contactsService: ContactsService,
    private val coroutineScope: CoroutineScope,
) {
    suspend fun sync(
        contacts: List<Contact>
    ): ResultOrError<SyncResult, SyncError> =
        withContext(coroutineScope.coroutineContext) {
            val apiContacts = contacts.toApi()
            val apiRequest = SyncContactsRequest(1, apiContacts)
            // A failure that is already a SyncError passes through unchanged, and any other
            // throwable is converted with toSyncError, so the failure side always holds a
            // SyncError. The trailing also only logs and returns the result unaltered.
            contactsService.syncContacts(apiRequest)
                .fold(
                    onSuccess = { ResultOrError.success<SyncResult, SyncError>(it.toSyncResult()) },
                    onFailure = { error ->
                        val syncError = when (error) {
                            is SyncError -> error
                            else -> error.toSyncError()
                        }

                        ResultOrError.failure<SyncResult, SyncError>(syncError)
                    }
                ).also { result ->
                    result.error?.let { error ->
                        log.e("Failed to sync contacts: ${error.message}")
                    }
                }
        }

    private companion object {
        private val log
            get() = Timber.tag("ContactsManager")
    }
}
