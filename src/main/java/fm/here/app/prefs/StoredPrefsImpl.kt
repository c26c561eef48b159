/*
 * Exposes typed preference entries backed by one Preferences DataStore. Each entry is bound to one
 * key and is itself a Flow of that key's value, which is null when the key is absent. An entry
 * offers a suspending get for a one-shot read and a set that writes in a coroutine launched in the
 * outer scope. Entries are created lazily on first access and share the same store and scope.
 */
package fm.here.app.prefs

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import fm.here.core.prefs.StoredPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import timber.log.Timber

internal class StoredPrefsImpl(
    private val coroutineScope: CoroutineScope,
    private val prefsDataStore: DataStore<Preferences>,
) : StoredPrefs {

    companion object {
        /**
         * A getter, not a stored value, so the tag is applied again before every log call.
         */
        private val log: Timber.Tree get() = Timber.tag("StoredPrefs")
    }

    internal inner class StoredPrefImpl<T> private constructor(
        val key: Preferences.Key<T>,
        private val flow: Flow<T?>,
    ) : StoredPrefs.StoredPref<T>, Flow<T?> by flow {
        /**
         * The public constructor derives the entry's flow from the store's data, mapping each
         * snapshot to this key's value.
         */
        constructor(key: Preferences.Key<T>) : this(key, prefsDataStore.data.map { it[key] })

        /**
         * Reads only the current snapshot and then stops collecting; returns null when the key is
         * unset.
         */
        override suspend fun get() = prefsDataStore.data.map { it[key] }.first()

        /** Stores [value], or removes the key when [value] is null. Starts undispatched. */
        override fun set(value: T?) = coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            // The edit is one read-modify-write transaction. set returns the launched Job, so a
            // caller can join it to wait for the write.
            prefsDataStore.edit { prefs ->
                if (value != null) {
                    prefs[key] = value
                    log.i("Storing ${key.name}=$value")
                } else {
                    // remove returns the previous value, so clearing an already-absent key logs
                    // nothing.
                    val old = prefs.remove(key)
                    if (old != null) {
                        log.i("Removing ${key.name}=$old")
                    }
                }
            }
        }
    }

    /**
     * lazy builds each entry once, and only when it is first used.
     */
    override val environmentId: StoredPrefs.StoredPref<String> by lazy { StoredPrefImpl(stringPreferencesKey("environmentId")) }
    override val enableDetailedLogging: StoredPrefs.StoredPref<Boolean> by lazy { StoredPrefImpl(booleanPreferencesKey("enableDetailedLogging")) }
    override val lastConfigUserJson: StoredPrefs.StoredPref<String> by lazy { StoredPrefImpl(stringPreferencesKey("lastConfigUserJson")) }
    override val lastFlexibleVersion: StoredPrefs.StoredPref<String> by lazy { StoredPrefImpl(stringPreferencesKey("lastFlexibleVersion")) }
    override val signInWithEmailLinkAddress: StoredPrefs.StoredPref<String> by lazy { StoredPrefImpl(stringPreferencesKey("signInWithEmailLinkAddress")) }
    override val snapTutorialShown: StoredPrefs.StoredPref<Boolean> by lazy { StoredPrefImpl(booleanPreferencesKey("snapTutorialShown")) }
}
