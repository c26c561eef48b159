/*
 * Builds a Koin module that provides one StoredPrefs, backed by a Preferences DataStore on the
 * injected Context and an injected CoroutineScope.
 */
package fm.here.app.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import fm.here.core.prefs.StoredPrefs
import kotlinx.coroutines.CoroutineScope
import org.koin.dsl.module

/**
 * The delegate gives one shared DataStore per Context, so every lookup here reuses the same file.
 */
private val Context.prefsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "prefsDataStore",
)

val AppPrefsModule = module {
    single<StoredPrefs> {
        StoredPrefsImpl(
            coroutineScope = get<CoroutineScope>(),
            prefsDataStore = get<Context>().prefsDataStore,
        )
    }
}
