// Stand-in for the (renamed) GitLive Firebase Kotlin SDK's Realtime Database wrappers, gitlive.database (not served
// on Maven Central); only the members this app calls. Each wraps the Android object (com.google.firebase.database
// stand-in) as `android` and converts @Serializable values with gitlive.FirebaseEncoder/FirebaseDecoder.
package gitlive.database

import gitlive.SpecialValueSerializer
import gitlive.decode
import gitlive.encode
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationStrategy
import com.google.firebase.database.DataSnapshot as AndroidDataSnapshot
import com.google.firebase.database.DatabaseReference as AndroidDatabaseReference
import com.google.firebase.database.ServerValue as AndroidServerValue
import com.google.firebase.database.ValueEventListener

class DatabaseReference(val android: AndroidDatabaseReference) {
    fun child(path: String): DatabaseReference = DatabaseReference(android.child(path))

    suspend fun <T> setValue(strategy: SerializationStrategy<T>, value: T, encodeDefaults: Boolean = true) {
        android.setValue(encode(strategy, value, encodeDefaults)).await()
    }

    suspend fun removeValue() {
        android.removeValue().await()
    }

    /** The current value, then each change, until the collector stops. */
    val valueEvents: Flow<DataSnapshot>
        get() = callbackFlow {
            val listener = android.addValueEventListener(ValueEventListener { trySend(DataSnapshot(it)) })
            awaitClose { android.removeEventListener(listener) }
        }
}

class DataSnapshot(val android: AndroidDataSnapshot) {
    val key: String? get() = android.key

    val children: Iterable<DataSnapshot> get() = android.children.map(::DataSnapshot)

    fun <T> value(strategy: DeserializationStrategy<T>): T = decode(strategy, android.value)
}

/** A value the server fills in; [TIMESTAMP] becomes the time of the write. */
@Serializable(with = ServerValueSerializer::class)
class ServerValue internal constructor(internal val nativeValue: Any?) {
    companion object {
        val TIMESTAMP: ServerValue = ServerValue(AndroidServerValue.TIMESTAMP)
    }
}

internal object ServerValueSerializer : KSerializer<ServerValue> by SpecialValueSerializer(
    "ServerValue",
    { it.nativeValue },
    { ServerValue(it) },
)
