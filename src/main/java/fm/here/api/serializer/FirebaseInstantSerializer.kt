/*
 * Lets an Instant be stored as a Firestore value. The distant-future instant is written as the
 * server-timestamp sentinel, and any other instant becomes a Timestamp with the same seconds and
 * nanoseconds. Only Timestamp values can be read back.
 */
package fm.here.api.serializer

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import gitlive.SpecialValueSerializer
import kotlinx.datetime.Instant
import kotlinx.datetime.isDistantFuture
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException

internal object FirebaseInstantSerializer : KSerializer<Instant> by SpecialValueSerializer<Instant>(
    "FirebaseInstantSerializer",
    { instant: Instant ->
        if (instant.isDistantFuture) {
            FieldValue.serverTimestamp()
        } else {
            Timestamp(instant.epochSeconds, instant.nanosecondsOfSecond)
        }
    },
    { value ->
        when (value) {
            is Timestamp -> Instant.fromEpochSeconds(value.seconds, value.nanoseconds)
            else -> throw SerializationException("Cannot deserialize $value")
        }
    }
)
