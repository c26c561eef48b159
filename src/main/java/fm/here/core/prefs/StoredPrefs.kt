/*
 * Declares the app's stored preferences. Each one is a flow of its nullable value that can be
 * written with set, which returns the write's Job, or read once with get.
 */
package fm.here.core.prefs

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

interface StoredPrefs {

    val snapTutorialShown: StoredPref<Boolean>
    val lastFlexibleVersion: StoredPref<String>

    val signInWithEmailLinkAddress: StoredPref<String>

    val enableDetailedLogging: StoredPref<Boolean>

    val environmentId: StoredPref<String>

    val lastConfigUserJson: StoredPref<String>

    interface StoredPref<T> : Flow<T?> {
        fun set(value: T?): Job

        suspend fun get(): T?
    }
}
