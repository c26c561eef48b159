/*
 * Binds StringIdSerializer to UserId through its constructor and token property.
 */
package fm.here.api.serializer

import fm.here.base.data.UserId

object UserIdSerializer: StringIdSerializer<UserId>(
  descriptorName = "UserIdSerializer",
  stringToId = ::UserId,
  idToString = UserId::token
)
