/*
 * Serializable group with an optional id and nested chat, both null when omitted.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalCreatedGroup(
    val id: String? = null,
    val chat: LocalCreatedChat? = null,
)
