/*
 * Creating an instance turns a Realtime Database and a Firestore instance online, and close()
 * turns both offline again.
 */
package fm.here.api.util

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore

class FirebaseClosable(private val database: FirebaseDatabase, private val firestore: FirebaseFirestore) {

    init {
        database.goOnline()
        firestore.enableNetwork()
    }

    fun close() {
        database.goOffline()
        firestore.disableNetwork()
    }


}
