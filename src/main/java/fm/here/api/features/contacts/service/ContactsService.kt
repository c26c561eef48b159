/*
 * Sends a contacts sync request to the Retrofit endpoint and returns the reply wrapped in a Result
 * by runRetrofitCatching.
 */
package fm.here.api.features.contacts.service

import fm.here.api.features.contacts.data.SyncContactsRequest
import fm.here.api.features.contacts.data.SyncContactsResponse
import fm.here.api.util.runRetrofitCatching

class ContactsService(
    private val retrofitContactsService: RetrofitContactsService
) {
    /**
     * The request goes to the endpoint unchanged.
     */
    suspend fun syncContacts(request: SyncContactsRequest): Result<SyncContactsResponse> = runRetrofitCatching {
        retrofitContactsService.sync(request)
    }
}
