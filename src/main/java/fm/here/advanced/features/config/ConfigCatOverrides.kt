package fm.here.advanced.features.config

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.configcat.override.OverrideDataSource
import fm.here.config.ConfigCatClientProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Keeps ConfigCat flag overrides in a preferences DataStore and hands them to the client held by
 * the provider. Each override overload writes one typed key, and the collector in init republishes
 * the whole map after every write.
 */
class ConfigCatOverrides(
    private val configCatClientProvider: ConfigCatClientProvider,
    context: Context,
    private val coroutineScope: CoroutineScope,
    private val dataStore: DataStore<Preferences> = context.dataStore,
) {
    private val _overrides: StateFlow<Map<String, Any>> by lazy {
        // Reads the stored values once and blocks the calling thread, so the first reader sees the
        // persisted overrides instead of waiting for the flow to emit.
        val initialValue = runBlocking {
            dataStore.data.first().asAnyMap()
        }
        // With SharingStarted.Lazily, collection begins at the first subscriber. The collector
        // launched in init is that subscriber.
        dataStore.data.map { preferences ->
            preferences.asAnyMap()
        }.stateIn(
            coroutineScope,
            SharingStarted.Lazily,
            initialValue
        )
    }

    val overrides: StateFlow<Map<String, Any>>
        get() = _overrides

    init {
        // Pushes every change of the stored overrides to the ConfigCat client.
        coroutineScope.launch {
            // Each emission replaces the client's override source with one built from the full
            // current map, not just the key that changed.
            overrides.map { map ->
                OverrideDataSource.map(map)
            }.collect { dataSource ->
                configCatClientProvider.update(dataSource)
            }
        }
    }

    suspend fun override(name: String, value: Boolean?) {
        dataStore.edit { prefs ->
            val key = booleanPreferencesKey(name)
            // A null value deletes the key, so that flag leaves the override map entirely.
            if (value != null) prefs[key] = value else prefs.remove(key)
        }
    }

    suspend fun override(name: String, value: Int?) {
        dataStore.edit { prefs ->
            val key = intPreferencesKey(name)
            if (value != null) prefs[key] = value else prefs.remove(key)
        }
    }

    suspend fun override(name: String, value: String?) {
        dataStore.edit { prefs ->
            val key = stringPreferencesKey(name)
            if (value != null) prefs[key] = value else prefs.remove(key)
        }
    }

    companion object {
        /**
         * This delegate gives one DataStore per process for this file name. It is used only when
         * the constructor receives no dataStore argument.
         */
        private val Context.dataStore by preferencesDataStore(name = "configCatOverridesDataStore")

        private fun Preferences.asAnyMap(): Map<String, Any> {
            val preferences = this
            // Drops the typed key wrapper and keeps only its name. For example, a Boolean key
            // "beta" set to true becomes the entry "beta" to true.
            return preferences.asMap().mapKeys { (key, _) ->
                key.name
            }
        }
    }

}
