/*
 * Retrofit declaration of the contacts sync endpoint that ContactsService calls.
 */
package fm.here.api.features.contacts.service

import fm.here.api.features.contacts.data.SyncContactsRequest
import fm.here.api.features.contacts.data.SyncContactsResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface RetrofitContactsService {
    /**
     * The path is relative, so it resolves against the base URL of the Retrofit instance that
     * creates this service.
     */
    @POST("contacts/sync")
    suspend fun sync(@Body request: SyncContactsRequest): SyncContactsResponse
}
