/*
 * Models the JSON body decoded after a contacts sync, with added and deleted counts and the users
 * matched by email or phone. Every top-level field defaults to null, so absent keys still decode.
 */
package fm.here.api.features.contacts.data

import fm.here.api.data.Url
import fm.here.api.serializer.UrlSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class SyncContactsResponse(
    val contactsAdded: Int? = null,
    val contactsDeleted: Int? = null,
    val contactsFound: ContactsFound? = null
) {

    /**
     * The JSON keys "emails" and "phoneNumbers" fill byEmail and byPhone, and a missing key yields
     * an empty list.
     */
    @Serializable
    class ContactsFound(
        @SerialName("emails")
        val byEmail: List<ContactFound> = listOf(),
        @SerialName("phoneNumbers")
        val byPhone: List<ContactFound> = listOf()
    )

    /**
     * Only hash and userId are required. The user ID and both thumbnail URLs decode through custom
     * serializers.
     */
    @Serializable
    class ContactFound(
        val hash: String,
        @Serializable(with = UserIdSerializer::class)
        val userId: UserId,
        @Serializable(with = UrlSerializer::class)
        val avatarThumbnail: Url? = null,
        @Serializable(with = UrlSerializer::class)
        val backgroundPhotoThumbnail: Url? = null,
        val username: String? = null,
        val displayName: String? = null,
        val bio: String? = null,
        val pronouns: String? = null
    )
}
