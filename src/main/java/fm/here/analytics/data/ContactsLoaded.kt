/*
 * A serializable analytics event reporting contact totals, with email, phone and self-contact
 * counts.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The two self-contact counts default to null, so callers and decoders may omit them; every other
 * field is required.
 */
@Serializable
@SerialName("Contacts Loaded")
data class ContactsLoaded(
    val count: Int,
    val emailCount: Int,
    val phoneCount: Int,
    val selfEmailContactCount: Int? = null,
    val selfPhoneContactCount: Int? = null,
    val selfExtraEmailCount: Int,
    val selfExtraPhoneCount: Int
)
