/*
 * Serializable chat group record with an id, optional title and role, and a member count.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

/**
 * Fields missing from decoded input take these defaults, so memberCount becomes 0 and title and
 * role become null.
 */
@Serializable
class LocalChatGroupDto(val groupId: String, val title: String? = null, val memberCount: Int = 0, val role: String? = null)
