/*
 * Serializable holder for a chat id; a payload that omits the id decodes to null.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalCreatedChat(
    val id: String? = null,
)
