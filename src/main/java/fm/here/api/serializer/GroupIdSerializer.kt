/*
 * Plugs GroupId's constructor and token getter into StringIdSerializer as its string conversions.
 */
package fm.here.api.serializer

import fm.here.api.data.GroupId

class GroupIdSerializer : StringIdSerializer<GroupId>(
    descriptorName = "GroupIdSerializer",
    stringToId = ::GroupId,
    idToString = GroupId::token,
)
