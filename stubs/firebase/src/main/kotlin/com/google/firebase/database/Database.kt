// Stand-in for the Realtime Database Android client, com.google.firebase.database (not served on Maven Central);
// only the members this app calls (through gitlive.database). The tree lives in memory in its FirebaseDatabase:
// what is written is read back and sent to value listeners.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ConcurrentHashMap

class FirebaseDatabase {
    private var root: Map<String, Any?> = emptyMap()
    private val listeners = ConcurrentHashMap<ValueEventListener, () -> Unit>()

    val reference: DatabaseReference get() = DatabaseReference(this, emptyList())

    /** Nothing to do: the in-memory tree has no server, and local reads and writes work on- and offline alike. */
    fun goOnline() = Unit

    fun goOffline() = Unit

    internal fun read(path: List<String>): Any? =
        synchronized(this) { path.fold(root as Any?) { node, key -> (node as? Map<*, *>)?.get(key) } }

    /** Null (or an empty map) removes the node, and parents left empty go with it. */
    internal fun write(path: List<String>, value: Any?) {
        synchronized(this) {
            @Suppress("UNCHECKED_CAST")
            root = (put(root, path, normalize(value)) as Map<String, Any?>?).orEmpty()
        }
        listeners.values.forEach { it() }
    }

    internal fun listen(listener: ValueEventListener, onChange: () -> Unit) {
        listeners[listener] = onChange
        onChange()
    }

    internal fun unlisten(listener: ValueEventListener) {
        listeners.remove(listener)
    }

    private fun put(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value.takeUnless { it is Map<*, *> && it.isEmpty() }
        @Suppress("UNCHECKED_CAST")
        val map = LinkedHashMap((node as? Map<String, Any?>).orEmpty())
        val child = put(map[path[0]], path.drop(1), value)
        if (child == null) map.remove(path[0]) else map[path[0]] = child
        return map.takeIf { it.isNotEmpty() }
    }

    /** Integers are kept as Long, fractions as Double; [ServerValue.TIMESTAMP] becomes the write's time in ms. */
    private fun normalize(value: Any?): Any? = when {
        value == ServerValue.TIMESTAMP -> System.currentTimeMillis()
        value is Int || value is Short || value is Byte -> (value as Number).toLong()
        value is Float -> value.toDouble()
        value is Map<*, *> -> value.entries.associateTo(LinkedHashMap()) { (k, v) -> k.toString() to normalize(v) }
        value is Iterable<*> -> value.map(::normalize)
        else -> value
    }
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {
    val key: String? get() = path.lastOrNull()

    fun child(pathString: String): DatabaseReference = DatabaseReference(database, path + pathString.split('/').filter { it.isNotEmpty() })

    fun setValue(value: Any?): Task<Void> = Tasks.forResult<Void>(null).also { database.write(path, value) }

    fun removeValue(): Task<Void> = setValue(null)

    /** The listener hears the current value now and again after each write that changes it. */
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        var last: Any? = this // a value no read returns
        database.listen(listener) {
            val current = database.read(path)
            val changed = synchronized(listener) { (current != last).also { last = current } }
            if (changed) listener.onDataChange(DataSnapshot(key, current))
        }
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = database.unlisten(listener)
}

class DataSnapshot internal constructor(val key: String?, val value: Any?) {
    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.map { (k, v) -> DataSnapshot(k.toString(), v) }.orEmpty()
}

fun interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
}

class DatabaseException(message: String) : RuntimeException(message)

object ServerValue {
    val TIMESTAMP: Map<String, String> = mapOf(".sv" to "timestamp")
}
