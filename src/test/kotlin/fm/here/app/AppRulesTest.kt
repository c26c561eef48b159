/*
 * Runs under Robolectric and checks two start-up rules. Each Dfm entry's koinModuleGetter must
 * name a class and static getter that returns a Koin Module. StoredPrefsImpl over a DataStore file
 * in a temp directory must give null before any write, read back written values, and give null
 * again after setting null.
 */
package fm.here.app

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import fm.here.app.dfm.Dfm
import fm.here.app.prefs.StoredPrefsImpl
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.module.Module
import org.robolectric.RobolectricTestRunner

/** Start: the feature modules load by class name; stored prefs read back what was stored, null when absent. */
@RunWith(RobolectricTestRunner::class)
class AppRulesTest {
    @Test
    fun everyFeatureModuleLoadsByItsClassName() {
        for (dfm in Dfm.entries) {
            val (className, getter) = dfm.koinModuleGetter
            // invoke with a null receiver works only for a static method. moduleName is the
            // assertion message, so a failure names the feature.
            assertTrue(dfm.moduleName, Class.forName(className).getDeclaredMethod(getter).invoke(null) is Module)
        }
    }

    @Test
    fun storedPrefsReadBackWhatWasStoredAndNullWhenRemoved() = runBlocking {
        // The scope runs the DataStore and its writes, and cancelling it at the end stops them.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val file = Files.createTempDirectory("prefs").resolve("prefs.preferences_pb").toFile()
        val prefs = StoredPrefsImpl(scope, PreferenceDataStoreFactory.create(scope = scope) { file })
        assertNull(prefs.environmentId.get())
        // set returns a Job, and join waits for the write before the value is read.
        prefs.environmentId.set("revived-dev").join()
        prefs.enableDetailedLogging.set(true).join()
        assertEquals("revived-dev", prefs.environmentId.get())
        // enableDetailedLogging is read as a Flow, so first gives its current value.
        assertEquals(true, prefs.enableDetailedLogging.first())
        prefs.environmentId.set(null).join()
        assertNull(prefs.environmentId.get())
        scope.cancel()
    }
}
