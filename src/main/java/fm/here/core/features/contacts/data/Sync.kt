/*
 * Converts device contacts to the upload payload and the server's reply back into a SyncResult, or
 * wraps a failure as a SyncError. On the way back, toSyncResult turns each found entry into a
 * UserSummary through the private toUserSummary.
 */
package fm.here.core.features.contacts.data

import fm.here.api.features.contacts.data.SyncContactsResponse
import fm.here.core.data.ImageData
import fm.here.core.data.OnlineStatus
import fm.here.core.data.UserSummary
import fm.here.core.data.toCore
import fm.here.api.features.contacts.data.Contact as ApiContact

/** What a contacts upload changed, and the users found, keyed by the matching hash. */
data class SyncResult(
    val contactsAdded: Int,
    val contactsDeleted: Int,
    val foundByEmailHash: Map<String, UserSummary>,
    val foundByPhoneHash: Map<String, UserSummary>,
)

/** A failed contacts upload; the cause says why. */
class SyncError(cause: Throwable) : Exception(cause.message, cause)

/** Only names and salted hashes leave the device. */
fun List<Contact>.toApi(): List<ApiContact> = map { contact ->
    ApiContact(
        firstName = contact.givenName.orEmpty(),
        lastName = contact.familyName.orEmpty(),
        phoneHashes = contact.phones.mapTo(mutableSetOf()) { it.hashSha256 },
        emailHashes = contact.emails.mapTo(mutableSetOf()) { it.hashSha256 },
    )
}

/**
 * A null count reads as 0, and a missing contactsFound or list gives an empty map. If two found
 * entries share a hash, associate keeps the later one.
 */
fun SyncContactsResponse.toSyncResult(): SyncResult = SyncResult(
    contactsAdded = contactsAdded ?: 0,
    contactsDeleted = contactsDeleted ?: 0,
    foundByEmailHash = contactsFound?.byEmail.orEmpty().associate { it.hash to it.toUserSummary() },
    foundByPhoneHash = contactsFound?.byPhone.orEmpty().associate { it.hash to it.toUserSummary() },
)

/**
 * The throwable becomes the cause, and its message becomes the error's message.
 */
fun Throwable.toSyncError(): SyncError = SyncError(this)

/**
 * The reply carries no presence, so onlineStatus is Unknown. Each thumbnail, when present, is
 * converted once and fills both image slots of ImageData.
 */
private fun SyncContactsResponse.ContactFound.toUserSummary() = UserSummary(
    id = userId,
    displayName = displayName,
    username = username,
    avatar = avatarThumbnail?.toCore()?.let { ImageData(false, it, it) },
    background = backgroundPhotoThumbnail?.toCore()?.let { ImageData(false, it, it) },
    onlineStatus = OnlineStatus.Unknown,
)
