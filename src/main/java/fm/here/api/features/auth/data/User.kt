/*
 * Snapshot of an account in which a null field means the value was absent; when toApi builds it,
 * linkedSignInMethods never contains currentSignInMethod.
 */
package fm.here.api.features.auth.data

import fm.here.api.data.Url
import fm.here.base.data.UserId

import kotlinx.datetime.Instant

data class User(
    val id: UserId,
    val email: String?,
    val isEmailVerified: Boolean?,
    val phoneNumber: String?,
    val displayName: String?,
    val photoUrl: Url?,
    val currentSignInMethod: SignInMethod,
    val linkedSignInMethods: Set<SignInMethod>,
    val lastSignInAt: Instant?,
    val createdAt: Instant?,
    val isNewUser: Boolean?,
)
