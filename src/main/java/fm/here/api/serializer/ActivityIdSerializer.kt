/*
 * Encodes ActivityId as its token string through StringIdSerializer and rebuilds it with the
 * ActivityId constructor.
 */
package fm.here.api.serializer

import fm.here.api.data.ActivityId

class ActivityIdSerializer : StringIdSerializer<ActivityId>("ActivityIdSerializer", ::ActivityId, ActivityId::token)
