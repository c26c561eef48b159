/*
 * Retrofit interface whose suspend delete() sends an HTTP DELETE to relative path user.
 */
package fm.here.api.features.auth.service

import retrofit2.http.DELETE

interface RetrofitAuthService {
    @DELETE("user")
    suspend fun delete()
}
