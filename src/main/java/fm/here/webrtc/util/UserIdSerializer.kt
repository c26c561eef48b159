/*
 * Serializes UserId as a string: decoding wraps the token in UserId, encoding writes its token.
 */
package fm.here.webrtc.util

import fm.here.base.data.UserId
import fm.here.webrtc.janus.data.serializer.StringIdSerializer

object UserIdSerializer : StringIdSerializer<UserId>(
    "UserIdSerializer",
    { UserId(it) },
    { it.token },
)
