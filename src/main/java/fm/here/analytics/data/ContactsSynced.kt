/*
 * A serializable analytics event giving counts of contacts added, deleted, and matched by email or
 * phone.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * None of the four counts has a default, so each must be supplied.
 */
@Serializable
@SerialName("Contacts Synced")
data class ContactsSynced(
    val added: Int,
    val deleted: Int,
    val foundByEmail: Int,
    val foundByPhone: Int
)
