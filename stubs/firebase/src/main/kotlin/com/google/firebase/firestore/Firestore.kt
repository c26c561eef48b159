// Stand-in for Cloud Firestore's Android client, com.google.firebase.firestore (not served on Maven Central);
// only the members this app calls (through gitlive.firestore). Documents live in memory in their FirebaseFirestore
// instance: what is written is read back, queried and sent to snapshot listeners.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import com.google.firebase.Timestamp
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseFirestore {
    private val documents = LinkedHashMap<String, Map<String, Any?>>()
    private val listeners = CopyOnWriteArrayList<() -> Unit>()

    @Volatile
    private var networkEnabled = true

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath.trim('/'))

    fun enableNetwork(): Task<Void> = Tasks.forResult<Void>(null).also { networkEnabled = true }

    /** While the network is off, reads that ask for [Source.SERVER] fail with UNAVAILABLE. */
    fun disableNetwork(): Task<Void> = Tasks.forResult<Void>(null).also { networkEnabled = false }

    internal fun read(path: String): Map<String, Any?>? = synchronized(documents) { documents[path] }

    internal fun unreachable(source: Source): FirebaseFirestoreException? =
        if (source == Source.SERVER && !networkEnabled) {
            FirebaseFirestoreException("Failed to get document from server: network is disabled.", FirebaseFirestoreException.Code.UNAVAILABLE)
        } else {
            null
        }

    internal fun children(collectionPath: String): List<Pair<String, Map<String, Any?>>> =
        synchronized(documents) { documents.filterKeys { it.substringBeforeLast('/') == collectionPath }.toList() }

    /** Writes [data] at [path] (null deletes), merging nested maps when [merge] is set, then tells every listener. */
    internal fun write(path: String, data: Map<String, Any?>?, merge: Boolean): Task<Void> {
        @Suppress("UNCHECKED_CAST")
        val resolved = data?.let { normalize(it) as Map<String, Any?> }
        synchronized(documents) {
            when {
                resolved == null -> documents.remove(path)
                merge -> documents[path] = merged(documents[path].orEmpty(), resolved)
                else -> documents[path] = resolved
            }
        }
        listeners.forEach { it() }
        // The returned task is already complete once the data is stored, while the real client's
        // write task completes only when the backend commits it.
        return Tasks.forResult(null)
    }

    /** Calls [deliver] now and after each write that changes what [read] returns. */
    internal fun <T> listen(read: () -> Any?, wrap: (Any?) -> T, deliver: (T) -> Unit): ListenerRegistration {
        val lock = Any()
        var last: Any? = listeners // a value no read returns
        val onChange = {
            val current = read()
            val changed = synchronized(lock) { (current != last).also { last = current } }
            if (changed) deliver(wrap(current))
        }
        listeners += onChange
        // Listeners run at once on the calling thread, on registration and inside every write,
        // while the real client delivers snapshots asynchronously, on the main thread by default.
        onChange()
        return ListenerRegistration { listeners -= onChange }
    }

    private fun merged(old: Map<String, Any?>, new: Map<String, Any?>): Map<String, Any?> =
        LinkedHashMap(old).apply {
            new.forEach { (key, value) ->
                val previous = this[key]
                @Suppress("UNCHECKED_CAST")
                this[key] = if (previous is Map<*, *> && value is Map<*, *>) merged(previous as Map<String, Any?>, value as Map<String, Any?>) else value
            }
        }
}

/** Firestore keeps integers as Long and fractions as Double; a server timestamp becomes the write's time. */
internal fun normalize(value: Any?): Any? = when (value) {
    is Int, is Short, is Byte -> (value as Number).toLong()
    is Float -> value.toDouble()
    is FieldValue -> Timestamp.now()
    is Map<*, *> -> value.entries.associateTo(LinkedHashMap()) { (k, v) -> k.toString() to normalize(v) }
    is Iterable<*> -> value.map(::normalize)
    is Array<*> -> value.map(::normalize)
    else -> value
}

enum class Source { DEFAULT, SERVER }

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    private val order: Pair<String, Direction>? = null,
    private val limit: Long? = null,
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?): Query = Query(firestore, path, filters + (field to normalize(value)), order, limit)

    fun orderBy(field: String, direction: Direction): Query = Query(firestore, path, filters, field to direction, limit)

    fun limit(limit: Long): Query = Query(firestore, path, filters, order, limit)

    fun get(): Task<QuerySnapshot> = Tasks.forResult(snapshot(matching()))

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.listen(::matching, { @Suppress("UNCHECKED_CAST") snapshot(it as List<Pair<String, Map<String, Any?>>>) }) { listener.onEvent(it, null) }

    private fun matching(): List<Pair<String, Map<String, Any?>>> {
        // Without orderBy, documents come in the map's insertion order, not by document id as in
        // the real client. Equality uses Kotlin ==, so a stored Long never matches an equal
        // Double, which Firestore treats as equal.
        var documents = firestore.children(path).filter { (_, data) -> filters.all { (field, value) -> data[field] == value } }
        // Mixed value types in the ordered field throw ClassCastException here, where Firestore
        // orders them by type.
        order?.let { (field, direction) ->
            @Suppress("UNCHECKED_CAST")
            documents = documents.filter { field in it.second }
                .sortedWith { a, b -> compareValues(a.second[field] as Comparable<Any>?, b.second[field] as Comparable<Any>?) }
            if (direction == Direction.DESCENDING) documents = documents.reversed()
        }
        return limit?.let { documents.take(it.toInt()) } ?: documents
    }

    private fun snapshot(documents: List<Pair<String, Map<String, Any?>>>) =
        QuerySnapshot(documents.map { (path, data) -> DocumentSnapshot(path.substringAfterLast('/'), data) })
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {
    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/${documentPath.trim('/')}")

    /** A new document with a random id. */
    fun document(): DocumentReference = document(UUID.randomUUID().toString().replace("-", "").take(20))

    /**
     * Ids from document() and add are 20 lowercase hex digits, while the real client draws 20
     * characters from upper- and lowercase letters and digits.
     */
    fun add(data: Map<String, Any?>): Task<DocumentReference> = document().let { reference -> reference.set(data, merge = false); Tasks.forResult(reference) }
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, private val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/${collectionPath.trim('/')}")

    fun get(source: Source = Source.DEFAULT): Task<DocumentSnapshot> =
        firestore.unreachable(source)?.let { Tasks.forException(it) } ?: Tasks.forResult(DocumentSnapshot(id, firestore.read(path)))

    fun set(data: Map<String, Any?>, merge: Boolean): Task<Void> = firestore.write(path, data, merge)

    fun delete(): Task<Void> = firestore.write(path, null, merge = false)

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.listen({ firestore.read(path) }, { @Suppress("UNCHECKED_CAST") DocumentSnapshot(id, it as Map<String, Any?>?) }) { listener.onEvent(it, null) }
}

class DocumentSnapshot internal constructor(val id: String, val data: Map<String, Any?>?) {
    fun exists(): Boolean = data != null
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

/**
 * This stub never reports an error, so error is always null. The real client can deliver one, such
 * as PERMISSION_DENIED.
 */
fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

/** Only the server timestamp sentinel: the store writes the time of the write in its place. */
class FieldValue private constructor() {
    companion object {
        fun serverTimestamp(): FieldValue = FieldValue()
    }
}

class FirebaseFirestoreException(message: String, val code: Code) : FirebaseException(message) {
    enum class Code { NOT_FOUND, PERMISSION_DENIED, UNAVAILABLE }
}
