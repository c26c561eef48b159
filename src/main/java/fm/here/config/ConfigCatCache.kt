/*
 * Persists ConfigCat's cached config strings in an Android Preferences DataStore, with one string
 * preference per cache key. Reads take a single snapshot of the stored preferences, and each write
 * runs in one edit transaction.
 */
package fm.here.config

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.configcat.ConfigCache
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class ConfigCatCache(
    context: Context,
    private val dataStore: DataStore<Preferences> = context.dataStore,
) : ConfigCache {
    companion object {
        /**
         * Declared in the companion so that every instance using the default store shares one
         * store file.
         */
        private val Context.dataStore by preferencesDataStore(name = "configCatCacheDataStore")
    }

    /**
     * Yields null for a key that was never written or was cleared by an empty write.
     */
    override suspend fun read(key: String): String? = dataStore.data
        .map { it[stringPreferencesKey(key)] }
        .first()

    // An empty value clears the cached entry instead of storing it.
    override suspend fun write(key: String, value: String) {
        val stringKey = stringPreferencesKey(key)

        dataStore.edit {
            if (value.isNotEmpty()) {
                it[stringKey] = value
            } else {
                it.remove(stringKey)
            }
        }
    }
}
