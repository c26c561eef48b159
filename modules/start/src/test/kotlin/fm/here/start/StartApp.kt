package fm.here.start

import android.app.Activity
import android.app.ActivityThread
import android.app.LoadedApk
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Binder
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.view.WindowManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.TouchInjectionScope
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.toSize
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import androidx.test.platform.app.InstrumentationRegistry
import fm.here.android.BuildConfig
import fm.here.app.HereApp
import fm.here.stubs.androidkeystore.AndroidKeyStore
import fm.here.ui.HereActivity
import fm.here.ui.R
import java.io.Closeable
import java.io.File
import java.io.FileNotFoundException
import java.net.URLClassLoader
import java.net.URLConnection
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.nio.file.Path
import java.nio.file.Paths
import fm.here.stubs.devices.AudioOutputs
import fm.here.stubs.devices.CameraReader
import fm.here.stubs.devices.CameraSession
import fm.here.stubs.devices.CameraSurface
import fm.here.stubs.devices.Cameras
import fm.here.stubs.devices.ScreenTexture
import fm.here.stubs.webrtc.ShadowDataChannel
import fm.here.stubs.webrtc.ShadowMediaSource
import fm.here.stubs.webrtc.ShadowMediaStreamTrack
import fm.here.stubs.webrtc.ShadowNativeAndroidVideoTrackSource
import fm.here.stubs.webrtc.ShadowNativeLibraryLoader
import fm.here.stubs.webrtc.ShadowPeerConnection
import fm.here.stubs.webrtc.ShadowPeerConnectionFactory
import fm.here.stubs.webrtc.ShadowRtpReceiver
import fm.here.stubs.webrtc.ShadowRtpSender
import fm.here.stubs.webrtc.ShadowRtpTransceiver
import fm.here.stubs.webrtc.ShadowSoftwareVideoDecoderFactory
import fm.here.stubs.webrtc.ShadowSoftwareVideoEncoderFactory
import fm.here.stubs.webrtc.ShadowVideoTrack
import java.security.Security
import java.time.Duration
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The start: the program in its host. Starts the stand-in server (stubs/server), creates HereApp and launches
 * HereActivity from its launcher intent under Robolectric, lets it settle, prints the text on the screen and writes
 * a PNG of it; then walks the steps of -Dsteps, separated by ';' (the README lists them; [AppHost.step] takes them).
 * Without steps it checks that the start shows the sign-in screen.
 * The run's settings (surefire argLine) resolve the app's host names to this machine and trust the stand-in's
 * certificate; the stand-in writes both files when it starts. The host also gets the phone's Android Keystore
 * ([AndroidKeyStore]) and the app's feature splits as installed ([InstalledSplits]).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HereApp::class, shadows = [AppHost.InstalledSplits::class], qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppHost() {
    @Test
    fun start() = launch {
        shot("start")
        val steps = System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
        if (steps.isEmpty()) {
            val app = ApplicationProvider.getApplicationContext<HereApp>()
            val text = screenText()
            assertTrue(text.toString(), app.getString(R.string.revived_sign_in) in text)
            assertTrue(text.toString(), app.getString(R.string.revived_password_login_help) in text)
        }
        for (step in steps) step(step)
    }
}

/**
 * What the start and the tests of the jobs share: the host (the app from its launcher intent under Robolectric,
 * with the stand-in server for the class), the steps a person takes, and the text on the screen.
 * The host's WebRTC engine is the stand-in of stubs/webrtc (its shadows over the package's own Java classes), and
 * the phone's cameras, earpiece and speaker are those of stubs/devices; its system runs the app's services.
 */
@Config(
    instrumentedPackages = ["org.webrtc"],
    shadows = [
        ShadowNativeLibraryLoader::class, ShadowPeerConnectionFactory::class, ShadowPeerConnection::class,
        ShadowRtpTransceiver::class, ShadowRtpSender::class, ShadowRtpReceiver::class, ShadowMediaStreamTrack::class,
        ShadowVideoTrack::class, ShadowNativeAndroidVideoTrackSource::class, ShadowMediaSource::class, ShadowDataChannel::class,
        ShadowSoftwareVideoEncoderFactory::class, ShadowSoftwareVideoDecoderFactory::class,
        CameraSurface::class, CameraSession::class, RunningServices::class,
        CameraReader::class, ScreenTexture::class,
    ],
)
abstract class AppHost {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** The phone's devices for calls (stubs/devices): its front and back cameras, its earpiece and speaker. */
    @Before
    fun devices() {
        Cameras.install(ApplicationProvider.getApplicationContext())
        AudioOutputs.install(ApplicationProvider.getApplicationContext())
    }

    @After
    fun stop() {
        stopKoin()
    }

    /** An activity of the app on the screen or under it; [outside]: another app opened it into that app's task. */
    private class Shown(val scenario: ActivityScenario<out Activity>, val name: String, val outside: Boolean) {
        @Suppress("UNCHECKED_CAST")
        fun <T> activity(block: (Activity) -> T): T {
            var result: T? = null
            (scenario as ActivityScenario<Activity>).onActivity { result = block(it) }
            return result as T
        }
    }

    /** The app's activities, the one on the screen last (the host's part of the phone's tasks). */
    private val shown = mutableListOf<Shown>()

    /** The phone's media provider, for the images the steps pick or share. */
    private val photos by lazy { Robolectric.setupContentProvider(MediaPhotos::class.java, "media") }

    /** Launches HereApp's launcher activity, lets it settle for [first] seconds, and runs [block]. */
    protected fun launch(first: Double = 3.0, block: () -> Unit) {
        try {
            deliver(launcher(), outside = false)
            settle(first)
            block()
        } finally {
            shown.asReversed().forEach { it.scenario.close() }
            shown.clear()
        }
    }

    /**
     * One step, then [pause] seconds. TARGET is a node's text or content description, or @X,Y (pixels of the PNG).
     * tap:TARGET, type:LABEL=VALUE, wait:SECONDS|TEXT, shot:NAME, from:PATH (the steps of the lines added to PATH
     * while the app runs, until a line "end"); the phone's system UI: allow, deny, pick:PATH, camera:PATH (what the
     * cameras see from then on), mic:PATH (a WAV the microphone hears), open:URL, share:TEXT, shareimage:PATH,
     * background, foreground, back, kill, relaunch; gestures: longpress:TARGET, doubletap:TARGET, drag:TARGET=DX,DY,
     * pinch:TARGET=FACTOR, twist:TARGET=DEGREES.
     */
    protected fun step(step: String, pause: Double = 1.0) {
        println("> $step")
        val verb = step.substringBefore(':')
        val arg = step.substringAfter(':', "")
        val target = arg.substringBeforeLast('=')
        val value = arg.substringAfterLast('=')
        when (verb) {
            "tap" -> touch(arg, clickable = true) { click(it) }
            "longpress" -> touch(arg) { longClick(it) }
            "doubletap" -> touch(arg) { doubleClick(it) }
            "drag" -> value.split(',').map { it.trim().toFloat() }.let { (dx, dy) -> touch(target) { swipe(it, it + Offset(dx, dy), 400) } }
            "pinch" -> twoFingers(target, scale = value.toFloat(), degrees = 0f)
            "twist" -> twoFingers(target, scale = 1f, degrees = value.toFloat())
            "type" -> topmost(hasText(arg.substringBefore('=')) and hasSetTextAction()).performTextReplacement(arg.substringAfter('='))
            "wait" -> arg.toDoubleOrNull()?.let { settle(it) } ?: waitForText(arg)
            "shot" -> shot(arg)
            "from" -> File(arg).bufferedReader().use { lines ->
                generateSequence { lines.readLine() ?: "".also { settle(0.5) } }.takeWhile { it.trim() != "end" }
                    .forEach { line -> line.split(';').filter { it.isNotBlank() }.forEach { step(it.trim(), pause) } }
            }
            "allow", "deny" -> answer(verb == "allow")
            "pick" -> pick(arg)
            "camera" -> Cameras.picture = checkNotNull(BitmapFactory.decodeFile(arg)) { "No image at '$arg'" }
            "mic" -> Microphone.hear(File(arg))
            "open" -> deliver(Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE), outside = true)
            "share" -> deliver(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, arg), outside = true)
            "shareimage" -> photos.add(File(arg), "external/images/media").let { image ->
                val send = Intent(Intent.ACTION_SEND).setType(photos.getType(image)).putExtra(Intent.EXTRA_STREAM, image)
                deliver(send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), outside = true)
            }
            "background" -> shown.lastOrNull()?.scenario?.moveToState(Lifecycle.State.CREATED)
            "foreground" -> shown.lastOrNull()?.scenario?.moveToState(Lifecycle.State.RESUMED) ?: deliver(launcher(), outside = false)
            "back" -> Espresso.pressBackUnconditionally()
            "kill" -> kill()
            "relaunch" -> relaunch()
            else -> error("Unknown step '$step' (the README lists the steps)")
        }
        follow()
        settle(pause)
    }

    /** Whether an activity of the app is on the screen (not in the background, nor under another app). */
    private fun onScreen() = shown.lastOrNull()?.scenario?.state == Lifecycle.State.RESUMED

    /**
     * A touch [gesture] where a finger would land: at the target's centre in the topmost window that has it, or at
     * @X,Y of the screen in the topmost window there.
     */
    private fun touch(target: String, clickable: Boolean = false, gesture: TouchInjectionScope.(Offset) -> Unit) {
        if (target.startsWith("@")) {
            val point = target.drop(1).split(',').map { it.trim().toFloat() }.let { (x, y) -> Offset(x, y) }
            val roots = compose.onAllNodes(isRoot())
            val nodes = roots.fetchSemanticsNodes()
            val at = nodes.indices.filter { Rect(nodes[it].positionOnScreen, nodes[it].size.toSize()).contains(point) }
                .maxByOrNull { layer(nodes[it]) } ?: 0
            roots[at].performTouchInput { gesture(point - nodes[at].positionOnScreen) }
        } else {
            val node = hasText(target) or hasContentDescription(target)
            topmost(if (clickable) node and hasClickAction() else node).performTouchInput { gesture(center) }
        }
    }

    /** The node of [matcher] a person reaches: the first match in the topmost window that has one. */
    private fun topmost(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        val all = compose.onAllNodes(matcher)
        val layers = all.fetchSemanticsNodes().map(::layer)
        return all[layers.indices.maxByOrNull { layers[it] } ?: 0]
    }

    /** Where [node]'s window lies among the app's windows, from the bottom up. */
    private fun layer(node: SemanticsNode) = windows().indexOfFirst { it.first == (node.root as ViewRootForTest).view.rootView }

    /** The app's windows from the bottom up (the activities', then dialogs and popups), each with its settings. */
    private fun windows(): List<Pair<View, WindowManager.LayoutParams>> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val params = ReflectionHelpers.getField<List<WindowManager.LayoutParams>>(global, "mParams")
        return ReflectionHelpers.getField<List<View>>(global, "mViews").zip(params)
    }

    /** Two fingers on the target, moving apart by [scale] and turning by [degrees] about its centre. */
    private fun twoFingers(target: String, scale: Float, degrees: Float) = touch(target) { centre ->
        val radius = if (target.startsWith("@")) 60f else minOf(width, height) / 4f
        fun finger(id: Int, done: Float): Offset {
            val angle = Math.toRadians(degrees * done.toDouble()) + PI * id
            return centre + Offset(cos(angle).toFloat(), sin(angle).toFloat()) * (radius * (1 + (scale - 1) * done))
        }
        down(0, finger(0, 0f))
        down(1, finger(1, 0f))
        for (i in 1..10) {
            updatePointerTo(0, finger(0, i / 10f))
            updatePointerTo(1, finger(1, i / 10f))
            move()
        }
        up(0)
        up(1)
    }

    /** The person answers the open runtime-permission dialog or screen-capture consent. */
    private fun answer(allow: Boolean) = shown.last().activity { activity ->
        val shadow = shadowOf(activity)
        val asked = checkNotNull(shadow.peekNextStartedActivityForResult()) { "No system dialog is open" }.intent
        val consent = activity.getSystemService(MediaProjectionManager::class.java)?.createScreenCaptureIntent()
        val (code, result) = if (asked.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
            val permissions = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES).orEmpty()
            shadowOf(activity.application).run { if (allow) grantPermissions(*permissions) else denyPermissions(*permissions) }
            val results = IntArray(permissions.size) { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
            Activity.RESULT_OK to Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results)
        } else {
            check(asked.filterEquals(consent)) { "No permission dialog or screen-capture consent is open (the app asked for $asked)" }
            // The consent hands back its grant; the host has no projection service behind it.
            if (allow) Activity.RESULT_OK to Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, Binder()) else Activity.RESULT_CANCELED to null
        }
        shadow.nextStartedActivityForResult
        shadow.receiveResult(asked, code, result)
    }

    /** The person picks the image at [path] in the open photo picker (nothing: cancels it). */
    private fun pick(path: String) = shown.last().activity { activity ->
        val shadow = shadowOf(activity)
        val started = checkNotNull(shadow.peekNextStartedActivityForResult()?.takeIf { it.intent.action in PICKERS }) {
            "No photo picker is open"
        }
        shadow.nextStartedActivityForResult
        val picked = path.takeIf { it.isNotEmpty() }?.let { photos.add(File(it), "picker/0/com.android.providers.media.photopicker/media") }
        shadow.receiveResult(
            started.intent,
            if (picked != null) Activity.RESULT_OK else Activity.RESULT_CANCELED,
            picked?.let { Intent().setData(it).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) },
        )
    }

    /**
     * The system starts the app's activity that takes [intent]: a single-task one that lives gets it as a new
     * intent, another comes up on top. [outside]: another app sent it, so the person had left the app for that app.
     */
    private fun deliver(intent: Intent, outside: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo
        if (info?.packageName != app.packageName) {
            // A share sheet shows the text shared through it.
            val text = (intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) ?: intent).getStringExtra(Intent.EXTRA_TEXT)
            val shows = text?.let { ", showing $it" }.orEmpty()
            return println(if (outside) "> (no activity of the app takes $intent)" else "> (the app asked the system for $intent$shows)")
        }
        intent.component = ComponentName(info.packageName, info.name)
        shown.lastOrNull()?.scenario?.takeIf { it.state == Lifecycle.State.RESUMED }?.moveToState(Lifecycle.State.CREATED)
        val live = shown.lastOrNull { it.name == info.name }?.takeIf { info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK }
        if (live != null) {
            live.activity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent) }
            shown.remove(live)
            shown += live
            live.scenario.moveToState(Lifecycle.State.RESUMED)
        } else {
            val launched = ActivityScenario.launch<Activity>(intent)
            shown += Shown(launched, info.name, outside)
            @Suppress("UNCHECKED_CAST")
            if (info.name == HereActivity::class.java.name) scenario = launched as ActivityScenario<HereActivity>
        }
    }

    /**
     * What the system does after a step: a finished activity leaves (the app's activity under it comes back unless
     * another app had opened it), and an activity the app started comes up.
     */
    private fun follow() {
        while (shown.lastOrNull()?.let { it.scenario.state == Lifecycle.State.DESTROYED || it.activity { a -> a.isFinishing } } == true) {
            val gone = shown.removeAt(shown.lastIndex)
            gone.scenario.close()
            if (!gone.outside) shown.lastOrNull()?.scenario?.moveToState(Lifecycle.State.RESUMED)
        }
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.forEach { deliver(it, outside = false) }
    }

    /**
     * The system ends the app's process after the person left it (its files, the phone's keystore and permissions
     * stay).
     */
    private fun kill() {
        shown.lastOrNull()?.scenario?.moveToState(Lifecycle.State.CREATED)
        GlobalContext.get().get<CoroutineScope>().cancel()
        shown.asReversed().forEach { it.scenario.close() }
        shown.clear()
        stopKoin()
    }

    /**
     * The app's process ends unless it already has ([kill]), and the app starts again from its launcher: a new
     * HereApp on a new context of the same package, a new Koin.
     */
    private fun relaunch() {
        if (GlobalContext.getOrNull() != null) kill()
        val thread = RuntimeEnvironment.getActivityThread() as ActivityThread
        val apk = RuntimeEnvironment.getApplication().mLoadedApk
        val context = ReflectionHelpers.callStaticMethod<Context>(
            Class.forName("android.app.ContextImpl"), "createAppContext",
            ClassParameter.from(ActivityThread::class.java, thread), ClassParameter.from(LoadedApk::class.java, apk),
        )
        val app = HereApp()
        RuntimeEnvironment.application = app
        RuntimeEnvironment.setApplicationSupplier { app }
        ReflectionHelpers.setField(thread, "mInitialApplication", app)
        shadowOf(app).callAttach(context)
        ReflectionHelpers.callInstanceMethod<Any>(context, "setOuterContext", ClassParameter.from(Context::class.java, app))
        ReflectionHelpers.setField(apk, "mApplication", app)
        app.onCreate()
        deliver(launcher(), outside = false)
    }

    /** What the phone's launcher starts for the app's icon. */
    private fun launcher() = RuntimeEnvironment.getApplication().let { checkNotNull(it.packageManager.getLaunchIntentForPackage(it.packageName)) }

    /** A small real PNG for a test (a square on a white ground), in the start's output folder. */
    protected fun image(name: String, width: Int = 64, height: Int = 64): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            drawRect(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f, Paint().apply { color = Color.rgb(220, 90, 40) })
        }
        val file = File(System.getProperty("start.out", "target/start"), "images/${name.removeSuffix(".png")}.png")
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Lets the app run for [seconds]: server replies arrive in real time, the main looper's and Compose's clocks
     * follow (stepped by hand, so a delay in an effect ends and an endless animation doesn't stall the run).
     */
    protected fun settle(seconds: Double) {
        compose.mainClock.autoAdvance = false
        val end = System.nanoTime() + (seconds * 1e9).toLong()
        while (System.nanoTime() < end) {
            compose.mainClock.advanceTimeBy(100)
            compose.waitForIdle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        compose.waitForIdle()
    }

    protected fun waitForText(text: String) {
        val end = System.nanoTime() + 30_000_000_000L
        while (text !in screenText()) {
            check(System.nanoTime() < end) { "'$text' did not show within 30 s; the screen has ${screenText()}" }
            settle(0.2)
        }
    }

    /** The text of the nodes inside the window (a pager keeps its neighbour pages composed outside it). */
    protected fun screenText(): List<String> {
        if (!onScreen()) return emptyList()
        val window = ApplicationProvider.getApplicationContext<HereApp>().resources.displayMetrics
        return compose.onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true).fetchSemanticsNodes()
            .filter { it.boundsInWindow.run { right > 0 && bottom > 0 && left < window.widthPixels && top < window.heightPixels } }
            .flatMap { node ->
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }.filter { it.isNotBlank() } +
                    node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "($it)" } +
                    listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.let { "[field] $it" })
            }
    }

    /**
     * Prints the text on the screen and writes NAME.png of the app's activity on the screen; then prints the
     * notifications the app has posted and not cancelled, as the phone's shade shows them.
     */
    protected fun shot(name: String) {
        if (!onScreen()) return println("--- $name: the app is not on the screen").also { shade(name) }
        // The host draws only here, and what starts when first drawn (a picture's fade-in) runs out before the shot.
        draw(null)
        settle(0.5)
        println("--- $name: text on the screen")
        screenText().forEach { println("    $it") }
        draw(name)
        shade(name)
    }

    /** Prints the app's notifications in the phone's shade: id, title and text. */
    private fun shade(name: String) {
        val manager = checkNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        val posted = shadowOf(manager).activeNotifications
        println("--- $name: ${if (posted.isEmpty()) "no notifications" else "notifications"}")
        posted.forEach {
            val extras = it.notification.extras
            println("    #${it.id} ${listOfNotNull(extras.getCharSequence(Notification.EXTRA_TITLE), extras.getCharSequence(Notification.EXTRA_TEXT)).joinToString(": ")}")
        }
    }

    /** Draws the screen; with a [name], writes it to NAME.png. */
    private fun draw(name: String?) {
        shown.last().activity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Every window of the app from the bottom up (the activity's, then dialogs and popups), each at its
            // place on the screen, a dialog's dim behind it.
            windows().forEach { (root, window) ->
                if (window.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                    canvas.drawColor(Color.argb((window.dimAmount * 255).toInt(), 0, 0, 0))
                }
                val at = IntArray(2).also { root.getLocationOnScreen(it) }
                canvas.save()
                canvas.translate(at[0].toFloat(), at[1].toFloat())
                root.draw(canvas)
                canvas.restore()
            }
            if (name == null) return@activity
            val file = File(System.getProperty("start.out", "target/start"), "$name.png")
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("--- $name: ${file.absolutePath}")
        }
    }

    // What the tests of the jobs share: a fresh app, steps, accounts made through the server's REST API.

    protected class User(val uid: String, val token: String)

    /** HereActivity's scenario (the last one the app started). */
    protected lateinit var scenario: ActivityScenario<HereActivity>

    protected fun app(test: () -> Unit) = launch(first = 1.0) { test() }

    protected fun steps(steps: String) = steps.split(';').forEach { step(it, pause = 0.3) }

    protected fun assertShows(vararg texts: String) {
        val screen = screenText()
        texts.forEach { assertTrue("'$it' not in $screen", it in screen) }
    }

    protected fun signIn(identifier: String, password: String = PASSWORD) =
        steps("wait:Sign in with your email or username and password.;type:Email or username=$identifier;type:Password=$password;tap:Sign in;wait:Rooms")

    /** [own] and [friend] are made friends through the REST API; [own] signs in and sends [text] in their DM; returns both. */
    protected fun messageNewFriend(own: String, friend: String, text: String): Pair<User, User> {
        val user = signUp("$own@gmail.com")
        val other = signUp("$friend@gmail.com")
        befriend(user, other)
        signIn("$own@gmail.com")
        // The friend's page; its message button (no label) opens the conversation.
        steps("tap:Friends;wait:$friend;tap:$friend;wait:@$friend;tap:@360,705;wait:2;type:Message=$text;tap:Send message;wait:$text")
        return user to other
    }

    /** [other] asks [user] to be friends and [user] accepts, through the REST API. */
    protected fun befriend(user: User, other: User) {
        post("friends/request", JSONObject().put("receiver", user.uid), other.token)
        post("friends/request/approve", JSONObject().put("requester", other.uid), user.token)
    }

    protected fun openNewRoom(name: String) = steps("type:Room name=$name;tap:Create room;wait:Chat")

    /** An account made through the server's REST API, as another phone would. */
    protected fun signUp(email: String): User =
        post("local-auth/signup", JSONObject().put("email", email).put("password", PASSWORD))
            .let { User(it.getJSONObject("user").getString("uid"), it.getString("token")) }

    protected fun post(path: String, body: JSONObject, token: String? = null): JSONObject = call("POST", path, body, token)

    /** A call to the server's REST API (any method; [body] null sends none), as another phone would make it. */
    protected fun call(method: String, path: String, body: JSONObject?, token: String?): JSONObject {
        val request = Request.Builder().url("https://service.example/api/$path")
            .method(method, body?.toString()?.toRequestBody("application/json".toMediaType()))
        token?.let { request.header("X-Auth-Token", it) }
        return OkHttpClient().newCall(request.build()).execute().use { response ->
            val text = response.body?.string().orEmpty()
            check(response.isSuccessful) { "$path: ${response.code} $text" }
            if (text.isBlank()) JSONObject() else JSONObject(text)
        }
    }

    protected fun resetCode(identifier: String): String? =
        server!!.javaClass.getMethod("resetCode", String::class.java).invoke(server, identifier) as String?

    /**
     * The host: the app is installed with its feature splits, as the store installs them on a phone. Play's
     * SplitInstallManager reports the installed modules from PackageInfo.splitNames.
     */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    class InstalledSplits : ShadowApplicationPackageManager() {
        @Implementation
        override fun getPackageInfo(packageName: String, flags: Int): PackageInfo? =
            super.getPackageInfo(packageName, flags)?.apply {
                if (packageName == BuildConfig.APPLICATION_ID) splitNames = arrayOf("advanced", "media", "webrtc")
            }
    }

    /**
     * The phone's media provider, as far as the app sees it: the content URIs of picked and shared images, read
     * through the app's ContentResolver, and of the photos the app saves.
     */
    class MediaPhotos : ContentProvider() {
        private val files = mutableMapOf<Uri, File>()

        fun add(file: File, path: String): Uri {
            require(file.isFile) { "No image file at ${file.absolutePath}" }
            return Uri.parse("content://media/$path/${1_000_001 + files.size}").also { files[it] = file }
        }

        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(files[uri] ?: throw FileNotFoundException("$uri"), ParcelFileDescriptor.parseMode(mode))

        override fun getType(uri: Uri): String? = files[uri]?.let { URLConnection.guessContentTypeFromName(it.name) }

        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? = null

        /** A new item (a photo the app saves) gets its file, which the app then writes. */
        override fun insert(uri: Uri, values: ContentValues?): Uri? =
            add(File.createTempFile("media", null, checkNotNull(context).cacheDir), uri.path.orEmpty().trim('/'))

        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    companion object {
        const val PASSWORD = "secret123"

        /** The actions of the photo pickers the app can start (the system's, the documents UI). */
        private val PICKERS = setOf(MediaStore.ACTION_PICK_IMAGES, Intent.ACTION_GET_CONTENT, Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_PICK)

        /** The running stand-in (a StubServer from its own class loader). */
        var server: Closeable? = null
            private set

        /**
         * The stand-in runs in its own class loader, outside Robolectric's sandbox, with the Jetty and org.json it
         * was built with; it listens on 127.0.0.1:443 and writes the hosts file and trust store this run reads. One
         * serves every test class of the run (a second one, with a new certificate, refused the handshakes of the
         * host's TLS client, which keeps what it had from the first); it stops when the run ends.
         */
        @BeforeClass
        @JvmStatic
        fun startStandIn() {
            if (server != null) return
            Security.addProvider(AndroidKeyStore)
            val classPath = System.getProperty("java.class.path").split(File.pathSeparator)
                .filterNot { "android-all" in it }.map { File(it).toURI().toURL() }
            val loader = URLClassLoader(classPath.toTypedArray(), ClassLoader.getPlatformClassLoader())
            server = loader.loadClass("fm.here.stubs.server.StubServer")
                .getMethod("start", Int::class.java, Path::class.java, String::class.java, Path::class.java, String::class.java)
                .invoke(
                    null,
                    443,
                    Paths.get(System.getProperty("javax.net.ssl.trustStore")),
                    System.getProperty("javax.net.ssl.trustStorePassword"),
                    Paths.get(System.getProperty("jdk.net.hosts.file")),
                    "127.0.0.1",
                ) as Closeable
            Runtime.getRuntime().addShutdownHook(Thread { server?.close() })
        }
    }
}
