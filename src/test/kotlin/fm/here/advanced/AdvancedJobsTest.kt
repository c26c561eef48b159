/*
 * Robolectric tests that drive three debug presenters through Compose. Each presenter's present()
 * runs inside setContent, the captured state's send() issues events, and runOnIdle or waitUntil
 * let recomposition and asynchronous writes settle before the asserts. The nested classes at the
 * end give in-memory versions of stored prefs (one MutableStateFlow per pref), core feature flags
 * (all off) and navigation (counting pops). The flag test instead uses a real preferences
 * DataStore in a temporary folder, together with the real override, client-provider and proxy
 * classes.
 */
package fm.here.advanced

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.screen.PopResult
import com.slack.circuit.runtime.screen.Screen
import fm.here.advanced.features.config.ConfigCatOverrides
import fm.here.advanced.features.config.Environment
import fm.here.advanced.features.config.EnvironmentPresenter
import fm.here.advanced.features.config.FeatureFlags
import fm.here.advanced.features.config.FeatureFlagsPresenter
import fm.here.advanced.features.prefs.StoredPrefs
import fm.here.advanced.features.prefs.StoredPrefsPresenter
import fm.here.base.data.BuildConfig
import fm.here.base.leak.LeakWatcher
import fm.here.config.ConfigCatCache
import fm.here.config.ConfigCatClientProvider
import fm.here.config.ConfigCatProxy
import fm.here.config.EnvironmentConfigs
import fm.here.config.EnvironmentIds
import fm.here.core.config.EnvironmentConfig
import fm.here.core.connectivity.ConnectivityManager
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import fm.here.core.config.FeatureFlags as CoreFeatureFlags
import fm.here.core.prefs.StoredPrefs as CoreStoredPrefs

/** The debug screens' jobs: switch environment, override feature flags, edit stored prefs. */
@RunWith(RobolectricTestRunner::class)
class AdvancedJobsTest {
    /**
     * Hosts the composition in which each presenter's present() runs.
     */
    @get:Rule
    val compose = createComposeRule()

    /**
     * Gives the flag test a fresh directory for its DataStore file, deleted after the test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Runs the DataStore's and the flag classes' coroutines. SupervisorJob keeps one failing child
     * from cancelling the rest, and tearDown cancels everything so nothing outlives the test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * JUnit creates a new test instance per test, so the pop count starts at zero in each test.
     */
    private val navigator = RecordingNavigator()

    @After
    fun tearDown() = scope.cancel()

    @Test
    fun j54_theChosenEnvironmentIsStoredAndTheAppRestarts() {
        // Both environments are copies of EMPTY that differ only in id and display name, so the
        // equality asserts tell them apart by those two fields.
        val revived = EnvironmentConfig.EMPTY.copy(id = EnvironmentIds.REVIVED_DEV, displayName = "Revived development")
        val sandbox = EnvironmentConfig.EMPTY.copy(id = EnvironmentIds.SANDBOX, displayName = "Sandbox")
        val configs = object : EnvironmentConfigs {
            override val current = revived
            override val values = persistentListOf(revived, sandbox)
            override val valuesById = persistentMapOf(revived.id to revived, sandbox.id to sandbox)
        }
        // current and default are the same id, which makes revived the default environment for the
        // last part of the test.
        val ids = object : EnvironmentIds {
            override val current = EnvironmentIds.REVIVED_DEV
            override val default = EnvironmentIds.REVIVED_DEV
        }
        val prefs = MemoryStoredPrefs()
        lateinit var state: Environment.State
        // state is reassigned on every recomposition, so code in a later runOnIdle reads the
        // latest state.
        compose.setContent { state = EnvironmentPresenter(context, configs, ids, navigator, prefs).present() }

        // The select happens in its own runOnIdle, so the next block sees the state after the
        // recomposition it caused.
        compose.runOnIdle { state.send(Environment.Event.Select(sandbox)) }
        compose.runOnIdle {
            // Selecting alone changes nothing until Restart.
            assertEquals(sandbox, state.selected)
            assertEquals(revived, state.current)
            assertNull(prefs.environmentId.value.value)
            state.send(Environment.Event.Restart)
        }
        // MemoryStoredPrefs writes synchronously, so the stored id can be checked right after the
        // Restart block returns.
        assertEquals("SANDBOX", prefs.environmentId.value.value)
        // Robolectric records started activities. The restart intent is the next one, identified
        // by its target class name.
        val restart = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals("com.jakewharton.processphoenix.PhoenixActivity", restart.component?.className)

        // Going back to the default stores no override at all.
        compose.runOnIdle { state.send(Environment.Event.Select(revived)) }
        compose.runOnIdle { state.send(Environment.Event.Restart) }
        // Restarting with the default environment stores null instead of the default's id.
        assertNull(prefs.environmentId.value.value)
    }

    @Test
    fun j55_aFlagOverrideIsStoredMarkedAndCleared() {
        // newFile creates an empty file, and deleting it at once leaves the DataStore to create
        // its file at that path itself.
        val dataStore = PreferenceDataStoreFactory.create(scope = scope) { folder.newFile("overrides.preferences_pb").also { it.delete() } }
        val provider = ConfigCatClientProvider(ConfigCatCache(context), LeakWatcher.NOOP, OkHttpClient(), "test-key")
        val overrides = ConfigCatOverrides(provider, context, scope, dataStore)
        val androidConnectivity = context.getSystemService(android.net.ConnectivityManager::class.java)
        // The !! fails at once if Robolectric provides no connectivity service.
        val proxy = ConfigCatProxy(BuildConfig.EMPTY, provider, ConnectivityManager(androidConnectivity!!, scope), scope, MemoryStoredPrefs())
        // The presenter lists flag values from the proxy and the MemoryFeatureFlags (all off) and
        // marks those the override store holds.
        val presenter = FeatureFlagsPresenter(overrides, proxy, MemoryFeatureFlags(), navigator)
        lateinit var state: FeatureFlags.State
        compose.setContent { state = presenter.present() }

        // single throws if the flag is missing or listed twice. The cast fails if enableVoiceNotes
        // is not shown as a boolean.
        fun voiceNotes() = state.flags.single { it.first == "enableVoiceNotes" }.second as FeatureFlags.State.Value.BooleanValue
        compose.runOnIdle {
            // MemoryFeatureFlags declares 20 flags, so the presenter lists one row per core flag.
            assertEquals(20, state.flags.size)
            assertFalse(voiceNotes().isOverridden)
            state.send(FeatureFlags.Event.OverrideBoolean("enableVoiceNotes", true))
        }
        // The override is written through the DataStore on a background dispatcher, so the test
        // polls for up to 5 000 ms instead of checking right away.
        compose.waitUntil(5_000) { voiceNotes().isOverridden }
        // The override is stored under a boolean key named exactly like the flag.
        assertEquals(true, runBlocking { dataStore.data.first()[booleanPreferencesKey("enableVoiceNotes")] })

        // A null override removes the key, and since it was the only one, the store ends up empty.
        compose.runOnIdle { state.send(FeatureFlags.Event.OverrideBoolean("enableVoiceNotes", null)) }
        compose.waitUntil(5_000) { !voiceNotes().isOverridden }
        assertTrue(runBlocking { dataStore.data.first() }.asMap().isEmpty())

        // GoBack pops exactly once through the recording navigator.
        compose.runOnIdle { state.send(FeatureFlags.Event.GoBack) }
        assertEquals(1, navigator.pops)
    }

    @Test
    fun j56_storedPrefsAreListedEditedAndRemoved() {
        val prefs = MemoryStoredPrefs()
        // The value is set before the presenter exists, so it must show up on the presenter's
        // first read.
        prefs.environmentId.set("SANDBOX")
        lateinit var state: StoredPrefs.State
        compose.setContent { state = StoredPrefsPresenter(navigator, prefs).present() }

        // The list is empty until the presenter has read the prefs.
        compose.waitUntil(5_000) { state.prefs.isNotEmpty() }
        compose.runOnIdle {
            // The expected order is neither declaration order nor plain alphabetical: the one pref
            // holding a value comes first, and the rest follow by name.
            assertEquals(
                listOf("environmentId", "enableDetailedLogging", "lastConfigUserJson", "lastFlexibleVersion", "signInWithEmailLinkAddress", "snapTutorialShown"),
                state.prefs.map { it.first },
            )
            // A row's shown value is its pref value's toString, here the stored string.
            assertEquals("SANDBOX", state.prefs.first().second.toString())
            // Each row's action makes the event that writes its own pref; null removes it.
            val detailedLogging = state.prefs[1].second as StoredPrefs.State.Value.BooleanValue
            state.send(detailedLogging.updateAction(true))
            val environmentId = state.prefs[0].second as StoredPrefs.State.Value.StringValue
            state.send(environmentId.updateAction(null))
        }
        // Removing the pref makes its row's value print as "null".
        compose.waitUntil(5_000) { state.prefs[0].second.toString() == "null" }
        // The boolean row's action with true wrote true to enableDetailedLogging.
        assertEquals(true, prefs.enableDetailedLogging.value.value)
        assertNull(prefs.environmentId.value.value)
    }

    /**
     * Records only pops. pop always returns null, and every other method does nothing or returns
     * an empty list.
     */
    private class RecordingNavigator : Navigator {
        var pops = 0
        override fun goTo(screen: Screen) {}
        override fun pop(result: PopResult?): Screen? = null.also { pops++ }
        override fun peek(): Screen? = null
        override fun peekBackStack(): ImmutableList<Screen> = persistentListOf()
        override fun resetRoot(newRoot: Screen, saveState: Boolean, restoreState: Boolean): ImmutableList<Screen> = persistentListOf()
    }

    private class MemoryStoredPrefs : CoreStoredPrefs {
        override val snapTutorialShown = Pref<Boolean>()
        override val lastFlexibleVersion = Pref<String>()
        override val signInWithEmailLinkAddress = Pref<String>()
        override val enableDetailedLogging = Pref<Boolean>()
        override val environmentId = Pref<String>()
        override val lastConfigUserJson = Pref<String>()

        class Pref<T> : CoreStoredPrefs.StoredPref<T> {
            val value = MutableStateFlow<T?>(null)
            // The write happens before returning, and the returned Job is already complete, so a
            // caller joining it goes on at once and readers see the new value immediately.
            override fun set(value: T?): Job = Job().also { this.value.value = value; it.complete() }
            override suspend fun get(): T? = value.value
            // Delegates to the StateFlow, so a presenter collecting a pref sees every later set.
            // The StateFlow never completes, so collect suspends until cancelled.
            override suspend fun collect(collector: FlowCollector<T?>) = value.collect(collector)
        }
    }

    private class MemoryFeatureFlags : CoreFeatureFlags {
        /**
         * A new flow per call, so no two flags share state.
         */
        private fun off() = MutableStateFlow(false)
        override val optimizeDrawings = off()
        override val debounceDrawings = off()
        override val showAdvancedDynamicConfig = off()
        override val showAdvancedFeatureFlags = off()
        override val showAdvancedStoredPrefs = off()
        override val showAdvancedContacts = off()
        override val showAdvancedNotification = off()
        override val showAdvancedEnvironment = off()
        override val showAdvancedLogcat = off()
        override val showAdvancedCrashDummy = off()
        override val showAdvancedImageCache = off()
        override val showUnknownItems = off()
        override val enableVoiceNotes = off()
        override val enableBackgroundRemoval = off()
        override val showChatQuickReactions = off()
        override val enableSnapLenses = off()
        override val enableWebRtcSessionLog = off()
        override val showWebRtcStats = off()
        /**
         * The one flag that is not a boolean, fixed at NONE.
         */
        override val showInAppUpdate = MutableStateFlow(CoreFeatureFlags.InAppUpdateType.NONE)
        override val showSaveToDevice = off()
    }
}
