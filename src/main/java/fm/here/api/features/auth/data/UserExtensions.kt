/*
 * Converts a Firebase user into the app's User model, taking the current sign-in method from the
 * caller.
 */
package fm.here.api.features.auth.data

import com.google.firebase.auth.FirebaseUser

import fm.here.api.data.Url
import fm.here.base.data.UserId

import kotlinx.datetime.Instant

fun FirebaseUser.toApi(currentSignInMethod: SignInMethod): User {
    // isEmailVerified is null without an email, and timestamps are read as epoch milliseconds;
    // isNewUser is true when last sign-in equals creation time and false without metadata.
    return User(
        id = UserId(uid),
        email = email,
        isEmailVerified = isEmailVerified.takeIf { email != null },
        phoneNumber = phoneNumber,
        displayName = displayName,
        photoUrl = photoUrl?.run { Url(toString()) },
        currentSignInMethod = currentSignInMethod,
        linkedSignInMethods = providerData.toLinkedSignInMethods(currentSignInMethod),
        lastSignInAt = metadata?.lastSignInTimestamp?.let { Instant.fromEpochMilliseconds(it) },
        createdAt = metadata?.creationTimestamp?.let { Instant.fromEpochMilliseconds(it) },
        isNewUser = metadata?.run { lastSignInTimestamp == creationTimestamp } ?: false,
    )
}
