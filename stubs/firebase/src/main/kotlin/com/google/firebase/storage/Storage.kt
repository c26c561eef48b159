// Stand-in for Cloud Storage's Android client, com.google.firebase.storage (not served on Maven Central);
// only the members this app calls. Uploaded bytes live in memory in their FirebaseStorage instance.
package com.google.firebase.storage

import android.content.Context
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.concurrent.ConcurrentHashMap

/** [context] reads the content of uploaded Uris. */
class FirebaseStorage(private val context: Context) {
    internal val objects = ConcurrentHashMap<String, Pair<ByteArray, StorageMetadata>>()

    val reference: StorageReference get() = StorageReference(this, "")

    internal fun read(uri: Uri): ByteArray =
        checkNotNull(context.contentResolver.openInputStream(uri)) { "Cannot read $uri" }.use { it.readBytes() }
}

class StorageReference internal constructor(private val storage: FirebaseStorage, private val path: String) {
    fun child(pathString: String): StorageReference =
        StorageReference(storage, (path.split('/') + pathString.split('/')).filter { it.isNotEmpty() }.joinToString("/"))

    /** The objects directly under this reference. */
    fun listAll(): Task<ListResult> = Tasks.forResult(
        ListResult(storage.objects.keys.filter { it.substringBeforeLast('/', "") == path }.sorted().map { StorageReference(storage, it) }),
    )

    /** A URL naming the stored object; fails when nothing was uploaded here. */
    val downloadUrl: Task<Uri>
        get() = if (storage.objects.containsKey(path)) {
            Tasks.forResult(Uri.Builder().scheme("memory").authority("firebase-storage").path(path).build())
        } else {
            Tasks.forException(FirebaseException("Object does not exist at location: $path"))
        }

    fun putBytes(bytes: ByteArray, metadata: StorageMetadata): Task<StorageMetadata> {
        storage.objects[path] = bytes.copyOf() to metadata
        return Tasks.forResult(metadata)
    }

    fun putFile(uri: Uri, metadata: StorageMetadata = StorageMetadata.Builder().build()): Task<StorageMetadata> =
        try {
            putBytes(storage.read(uri), metadata)
        } catch (e: Exception) {
            Tasks.forException(e)
        }
}

class ListResult internal constructor(val items: List<StorageReference>)

class StorageMetadata private constructor(val cacheControl: String?) {
    class Builder {
        private var cacheControl: String? = null

        fun setCacheControl(cacheControl: String?): Builder = apply { this.cacheControl = cacheControl }

        fun build(): StorageMetadata = StorageMetadata(cacheControl)
    }
}
