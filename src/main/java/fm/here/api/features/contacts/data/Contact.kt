/*
 * Serializable contact whose phone and email sets are written under the JSON keys phone_number and
 * email, not under the property names.
 */
package fm.here.api.features.contacts.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class Contact(
    @SerialName("first_name")
    val firstName: String,
    @SerialName("last_name")
    val lastName: String,
    @SerialName("phone_number")
    val phoneHashes: Set<String>,
    @SerialName("email")
    val emailHashes: Set<String>,
)
