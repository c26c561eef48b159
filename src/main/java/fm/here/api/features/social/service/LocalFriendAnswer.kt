/*
 * Serializable payload whose single field holds the requester as a plain string.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalFriendAnswer(val requester: String)
