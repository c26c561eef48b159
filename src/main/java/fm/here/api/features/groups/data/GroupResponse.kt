package fm.here.api.features.groups.data

import kotlinx.serialization.Serializable

/** Single group object type from the API. */
@Serializable data class GroupResponse(val group: Group)
