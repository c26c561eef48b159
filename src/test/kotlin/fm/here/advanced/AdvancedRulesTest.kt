/*
 * Robolectric tests of the helpers behind the debug screens. They cover LogLine filtering and
 * merging through Logcat.State's extensions, and the CacheBytes size formatting with its
 * memory-cache adapter. They also cover the zipTo and launchEmailComposer utilities, and the
 * split's Koin module loaded by reflection. Each test builds its own input, and the one test that
 * starts Koin relies on the @After stopKoin to clear the global context before the next test.
 */
package fm.here.advanced

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.net.toUri
import androidx.test.core.app.ApplicationProvider
import coil.memory.MemoryCache
import com.slack.circuit.runtime.CircuitContext
import com.slack.circuit.runtime.InternalCircuitApi
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.screen.PopResult
import com.slack.circuit.runtime.screen.Screen
import com.slack.circuit.runtime.ui.Ui
import fm.here.advanced.features.crashdummmy.CrashDummyPresenter
import fm.here.advanced.features.crashdummmy.CrashDummyScreen
import fm.here.advanced.features.crashdummmy.CrashDummyUi
import fm.here.advanced.features.imagecache.ImageCache
import fm.here.advanced.features.imagecache.MemoryCacheAsCacheBytesState
import fm.here.advanced.features.logcat.LogLine
import fm.here.advanced.features.logcat.Logcat
import fm.here.advanced.util.launchEmailComposer
import fm.here.advanced.util.zipTo
import fm.here.uicore.dfm.Advanced
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.qualifier
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.zip.ZipFile

/** What the debug screens rest on: logcat lines, cache sizes, the report zip and mail, and the split's Koin module. */
@RunWith(RobolectricTestRunner::class)
class AdvancedRulesTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * An Application, because the mail test needs shadowOf on the application and its package
     * manager.
     */
    private val context: Application = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() = stopKoin()

    /**
     * Defaults let each assert change just one field against an otherwise identical line.
     */
    private fun line(index: Int, message: String, level: Char = 'I', tag: String = "Tag", timestamp: String = "2024-01-02 03:04:05.123456") =
        LogLine(index, timestamp, level, tag, message)

    @Test
    fun theLogcatFilterMatchesMessageTagOrLevelNameIgnoringCase() {
        // matches and tryMergeWith are extensions declared inside Logcat.State, so they are only
        // reachable within with.
        with(Logcat.State) {
            val error = line(0, "Connection lost", level = 'E', tag = "Janus")
            assertTrue(error.matches("connection"))
            assertTrue(error.matches("JANUS"))
            // "err" is in neither the message nor the tag, so this match comes through the name of
            // level E. "warn" fails because it is in none of the three.
            assertTrue(error.matches("err"))
            assertFalse(error.matches("warn"))
            // An unknown level has no name, so it is never matched by level.
            assertFalse(LogLine.EMPTY.copy(message = "x").matches("debug"))
        }
    }

    @Test
    fun aContinuationLineMergesIntoThePreviousOne() {
        with(Logcat.State) {
            val first = line(4, "first")
            // A merge needs the same tag, level and timestamp and an index exactly one higher. The
            // result keeps index 5 and joins the two messages with a newline.
            assertEquals(line(5, "first\nsecond"), first.tryMergeWith(line(5, "second")))
            assertNull(first.tryMergeWith(line(5, "second", tag = "Other")))
            assertNull(first.tryMergeWith(line(5, "second", level = 'W')))
            assertNull(first.tryMergeWith(line(5, "second", timestamp = "2024-01-02 03:04:05.123457")))
            // Only the next line can continue this one.
            assertThrows(IllegalArgumentException::class.java) { first.tryMergeWith(line(7, "later")) }
        }
    }

    @Test
    fun cacheSizesShowInKibAndAWholePercentage() {
        // 2048 bytes shows "2" and 1023 bytes shows "0", so KiB are rounded down. 1023 of 2048 is
        // 49.95 %, shown as "49%", so the percentage is truncated too.
        val half = ImageCache.State.CacheBytes(maxBytes = 2048, usedBytes = 1023)
        assertEquals("2", half.max)
        assertEquals("0", half.used)
        assertEquals("49%", half.percentage)
        // Null sizes show "-", and a null or zero maximum shows "--%" instead of a division.
        val unknown = ImageCache.State.CacheBytes(maxBytes = null, usedBytes = null)
        assertEquals("-", unknown.max)
        assertEquals("--%", unknown.percentage)
        assertEquals("--%", ImageCache.State.CacheBytes(maxBytes = 0, usedBytes = 0).percentage)
    }

    @Test
    fun clearingTheMemoryCacheEmptiesItAndUpdatesTheShownSize() {
        val cache = MemoryCache.Builder(context).maxSizeBytes(1024 * 1024).build()
        cache[MemoryCache.Key("avatar")] = MemoryCache.Value(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        val state = MemoryCacheAsCacheBytesState(cache)
        // A 10×10 ARGB_8888 bitmap holds 4 bytes per pixel, 400 bytes, which is the used size
        // reported against the 1 MiB maximum.
        assertEquals(ImageCache.State.CacheBytes(maxBytes = 1024L * 1024, usedBytes = 400), state.value)
        // After clear, both the cache and the adapter's value show zero used bytes.
        state.clear()
        assertEquals(0, cache.size)
        assertEquals(0L, state.value.usedBytes)
        // Without a cache there is nothing to show.
        assertEquals(ImageCache.State.CacheBytes(null, null), MemoryCacheAsCacheBytesState(null).value)
    }

    @Test
    fun theReportZipHoldsEveryFileByItsRelativePath() {
        // The empty directory holds no files and so yields no entry. Entry names are relative to
        // this directory and use '/' separators.
        val dir = folder.newFolder("problem_report")
        dir.resolve("logcat.txt").writeText("line")
        dir.resolve("logs").mkdir()
        dir.resolve("logs/a.txt").writeText("a")
        dir.resolve("empty").mkdir()
        val zip = folder.root.resolve("problem_report.zip")
        dir.zipTo(zip)
        ZipFile(zip).use { file ->
            assertEquals(setOf("logcat.txt", "logs/a.txt"), file.entries().asSequence().map { it.name }.toSet())
            assertEquals("a", file.getInputStream(file.getEntry("logs/a.txt")).reader().readText())
        }
    }

    @Test
    fun theReportGoesToTheDefaultMailAppOrNowhere() {
        val attachment = Uri.parse("content://fm.here.revived.debug.FileProvider/problem_report.zip")
        // This first call comes before any activity is registered for a mailto intent.
        context.launchEmailComposer("bugs@mail.example", "Problem Report", "Here is what happened: ", listOf(attachment))
        // No mail app: nothing is started.
        assertNull(shadowOf(context).nextStartedActivity)

        // An enabled, exported activity registered for a SENDTO mailto intent is enough for the
        // composer to find it. The address in the query URI plays no part in the intent that is
        // sent.
        val mailApp = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.mail.example"; name = "Compose"; enabled = true; exported = true }
        }
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, "mailto:user@example.com".toUri()), mailApp)
        context.launchEmailComposer("bugs@mail.example", "Problem Report", "Here is what happened: ", listOf(attachment))
        val sent = shadowOf(context).nextStartedActivity
        // The sent intent is SEND_MULTIPLE, pinned to the mail app's package, with recipients in
        // EXTRA_EMAIL and attachments as a list in EXTRA_STREAM.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.action)
        assertEquals("com.mail.example", sent.`package`)
        assertEquals(listOf("bugs@mail.example"), sent.getStringArrayExtra(Intent.EXTRA_EMAIL)?.toList())
        assertEquals(listOf(attachment), sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java))
    }

    @OptIn(InternalCircuitApi::class)
    @Test
    fun theSplitsKoinModuleIsFoundByTheNameDfmAsksFor() {
        // Dfm.ADVANCED names this class and getter; DfmManager loads them by reflection.
        val module = Class.forName("fm.here.advanced.koin.AdvancedModuleKt").getMethod("getAdvancedModule").invoke(null) as Module
        // startKoin sets the global context, which the @After stopKoin clears.
        val koin = startKoin { modules(module) }.koin
        val navigator = object : Navigator {
            override fun goTo(screen: Screen) {}
            override fun pop(result: PopResult?): Screen? = null
            override fun peek(): Screen? = null
            override fun peekBackStack(): ImmutableList<Screen> = persistentListOf()
            override fun resetRoot(newRoot: Screen, saveState: Boolean, restoreState: Boolean): ImmutableList<Screen> = persistentListOf()
        }
        val circuitContext = CircuitContext(null)
        // The Ui lookup, qualified by the screen type and given the screen and a CircuitContext,
        // yields the CrashDummyUi object itself. The Presenter lookup also gets the navigator and
        // yields a CrashDummyPresenter.
        assertSame(CrashDummyUi, koin.get<Ui<*>>(qualifier<CrashDummyScreen>()) { parametersOf(CrashDummyScreen, circuitContext) })
        assertTrue(koin.get<Presenter<*>>(qualifier<CrashDummyScreen>()) { parametersOf(CrashDummyScreen, navigator, circuitContext) } is CrashDummyPresenter)
        // The module also provides the Advanced entry point, whose CrashDummyScreen() returns the
        // screen object.
        val advanced = koin.get<Advanced>()
        assertSame(CrashDummyScreen, advanced.CrashDummyScreen())
        // The class name is compared with a fixed string, so renaming or moving LogcatActivity
        // fails this test.
        assertEquals(ComponentName(context, advanced.logcatActivityClass.java).className, "fm.here.advanced.features.logcat.LogcatActivity")
    }
}
