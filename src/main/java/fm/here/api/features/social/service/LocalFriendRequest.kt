/*
 * Serializable payload whose single field holds the receiver as a plain string.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalFriendRequest(val receiver: String)
