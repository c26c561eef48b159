// Stand-in for the (renamed) GitLive Firebase Kotlin SDK's Firestore wrappers, gitlive.firestore (not served on
// Maven Central); only the members this app calls. Each wraps the Android object (com.google.firebase.firestore
// stand-in) as `android` and converts @Serializable values with gitlive.FirebaseEncoder/FirebaseDecoder.
package gitlive.firestore

import gitlive.decode
import gitlive.encode
import kotlinx.coroutines.tasks.await
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer
import com.google.firebase.firestore.CollectionReference as AndroidCollectionReference
import com.google.firebase.firestore.DocumentReference as AndroidDocumentReference
import com.google.firebase.firestore.DocumentSnapshot as AndroidDocumentSnapshot
import com.google.firebase.firestore.Query as AndroidQuery
import com.google.firebase.firestore.QuerySnapshot as AndroidQuerySnapshot

@Suppress("UNCHECKED_CAST")
private fun encodeDocument(value: Any?): Map<String, Any?> =
    value as? Map<String, Any?> ?: throw IllegalArgumentException("A document must encode to a map, got $value")

open class Query(open val android: AndroidQuery) {
    class FilterBuilder internal constructor(internal var query: AndroidQuery) {
        infix fun String.equalTo(value: Any?) {
            query = query.whereEqualTo(this, value)
        }
    }

    fun where(builder: FilterBuilder.() -> Unit): Query = Query(FilterBuilder(android).apply(builder).query)

    fun orderBy(field: String, direction: AndroidQuery.Direction = AndroidQuery.Direction.ASCENDING): Query = Query(android.orderBy(field, direction))

    fun limit(limit: Number): Query = Query(android.limit(limit.toLong()))

    suspend fun get(): QuerySnapshot = QuerySnapshot(android.get().await())
}

class CollectionReference(override val android: AndroidCollectionReference) : Query(android) {
    fun document(documentPath: String): DocumentReference = DocumentReference(android.document(documentPath))

    suspend fun <T> add(strategy: SerializationStrategy<T>, data: T, encodeDefaults: Boolean = true): DocumentReference =
        DocumentReference(android.add(encodeDocument(encode(strategy, data, encodeDefaults))).await())
}

class DocumentReference(val android: AndroidDocumentReference) {
    fun collection(collectionPath: String): CollectionReference = CollectionReference(android.collection(collectionPath))

    suspend fun get(): DocumentSnapshot = DocumentSnapshot(android.get().await())

    suspend fun <T> set(strategy: SerializationStrategy<T>, data: T, encodeDefaults: Boolean = true, merge: Boolean = false) {
        android.set(encodeDocument(encode(strategy, data, encodeDefaults)), merge).await()
    }

    suspend inline fun <reified T> set(data: T, encodeDefaults: Boolean = true, merge: Boolean = false) =
        set(serializer<T>(), data, encodeDefaults, merge)

    suspend fun delete() {
        android.delete().await()
    }
}

/** Server timestamps are resolved when written, so every behavior reads the stored time. */
enum class ServerTimestampBehavior { NONE, PREVIOUS }

class DocumentSnapshot(val android: AndroidDocumentSnapshot) {
    val exists: Boolean get() = android.exists()

    val id: String get() = android.id

    /**
     * The behavior argument is ignored. In the GitLive SDK it is passed on and decides what a
     * pending server timestamp reads as.
     */
    fun <T> data(strategy: DeserializationStrategy<T>, serverTimestampBehavior: ServerTimestampBehavior = ServerTimestampBehavior.NONE): T =
        decode(strategy, android.data)
}

class QuerySnapshot(val android: AndroidQuerySnapshot) {
    val documents: List<DocumentSnapshot> get() = android.documents.map(::DocumentSnapshot)
}

/**
 * The field names are dropped, and no method here takes a FieldPath. documentId is read from an
 * instance, not from the companion as in the GitLive SDK.
 */
class FieldPath(vararg fieldNames: String) {
    /** The path that names a document's id. */
    val documentId: FieldPath get() = FieldPath("__name__")
}
