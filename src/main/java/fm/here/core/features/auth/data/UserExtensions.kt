/*
 * Maps between the API-layer User and the core User field by field, in both directions. Id,
 * strings, flags and instants are passed unchanged, while the photo URL and each sign-in method
 * use their own toCore or toApi conversions.
 */
package fm.here.core.features.auth.data

import fm.here.core.data.toApi
import fm.here.core.data.toCore

public fun fm.here.api.features.auth.data.User.toCore(): User {
    return User(
        id = id,
        email = email,
        isEmailVerified = isEmailVerified,
        phoneNumber = phoneNumber,
        displayName = displayName,
        photoUrl = photoUrl?.toCore(),
        currentSignInMethod = currentSignInMethod.toCore(),
        linkedSignInMethods = linkedSignInMethods.map { it.toCore() }.toSet(),
        lastSignInAt = lastSignInAt,
        createdAt = createdAt,
        isNewUser = isNewUser,
    )
}

public fun User.toApi(): fm.here.api.features.auth.data.User {
    return fm.here.api.features.auth.data.User(
        id = id,
        email = email,
        isEmailVerified = isEmailVerified,
        phoneNumber = phoneNumber,
        displayName = displayName,
        photoUrl = photoUrl?.toApi(),
        currentSignInMethod = currentSignInMethod.toApi(),
        linkedSignInMethods = linkedSignInMethods.map { it.toApi() }.toSet(),
        lastSignInAt = lastSignInAt,
        createdAt = createdAt,
        isNewUser = isNewUser,
    )

}
