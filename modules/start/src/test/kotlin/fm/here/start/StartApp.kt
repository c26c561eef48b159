package fm.here.start

import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import fm.here.android.BuildConfig
import fm.here.app.HereApp
import fm.here.ui.HereActivity
import fm.here.ui.R
import java.io.Closeable
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLClassLoader
import org.json.JSONObject
import java.nio.file.Path
import java.nio.file.Paths
import fm.here.stubs.androidkeystore.AndroidKeyStore
import fm.here.stubs.devices.AudioOutputs
import fm.here.stubs.devices.CameraSession
import fm.here.stubs.devices.CameraSurface
import fm.here.stubs.devices.Cameras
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
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager

/**
 * The start: the program in its host. Starts the stand-in server (stubs/server), creates HereApp and launches
 * HereActivity from its launcher intent under Robolectric, lets it settle, prints the text on the screen and writes
 * a PNG of it; then walks the steps of -Dsteps, separated by ';': `tap:TEXT` (or `tap:@X,Y`, pixels of the PNG),
 * `type:LABEL=VALUE`, `wait:SECONDS` or `wait:TEXT`, `shot:NAME`. Without steps it checks that the start shows the sign-in screen.
 * The run's settings (surefire argLine) resolve the app's host names to this machine and trust the stand-in's
 * certificate; the stand-in writes both files when it starts. The host also gets the phone's Android Keystore
 * ([AndroidKeyStore]) and the app's feature splits as installed ([InstalledSplits]).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HereApp::class, shadows = [AppHost.InstalledSplits::class], qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppHost() {
    @Test
    fun start() = launch { scenario ->
        shot(scenario, "start")
        val steps = System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
        if (steps.isEmpty()) {
            val app = ApplicationProvider.getApplicationContext<HereApp>()
            val text = screenText()
            assertTrue(text.toString(), app.getString(R.string.revived_sign_in) in text)
            assertTrue(text.toString(), app.getString(R.string.revived_password_login_help) in text)
        }
        for (step in steps) step(scenario, step)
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
        ShadowVideoTrack::class, ShadowNativeAndroidVideoTrackSource::class, ShadowMediaSource::class, ShadowDataChannel::class, ShadowSoftwareVideoEncoderFactory::class,
        ShadowSoftwareVideoDecoderFactory::class, CameraSurface::class, CameraSession::class, RunningServices::class,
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

    /** Launches HereApp's launcher activity, lets it settle for [first] seconds, and runs [block] on it. */
    protected fun launch(first: Double = 3.0, block: (ActivityScenario<HereActivity>) -> Unit) {
        val app = ApplicationProvider.getApplicationContext<HereApp>()
        val launch = checkNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName))
        ActivityScenario.launch<HereActivity>(launch).use { scenario ->
            settle(first)
            block(scenario)
        }
    }

    /** One step (tap:TEXT|@X,Y, type:LABEL=VALUE, wait:SECONDS|TEXT, shot:NAME), then [pause] seconds. */
    protected fun step(scenario: ActivityScenario<HereActivity>, step: String, pause: Double = 1.0) {
        println("> $step")
        val verb = step.substringBefore(':')
        val arg = step.substringAfter(':', "")
        when (verb) {
            "tap" -> if (arg.startsWith("@")) {
                val (x, y) = arg.drop(1).split(',').map { it.trim().toFloat() }
                compose.onAllNodes(isRoot()).onFirst().performTouchInput { click(Offset(x, y)) }
            } else {
                compose.onAllNodes((hasText(arg) or hasContentDescription(arg)) and hasClickAction()).onFirst().performClick()
            }
            "type" -> compose.onAllNodes(hasText(arg.substringBefore('=')) and hasSetTextAction()).onFirst()
                .performTextReplacement(arg.substringAfter('='))
            "wait" -> arg.toDoubleOrNull()?.let { settle(it) } ?: waitForText(arg)
            "shot" -> shot(scenario, arg)
            else -> error("Unknown step '$step' (tap:TEXT|@X,Y, type:LABEL=VALUE, wait:SECONDS|TEXT, shot:NAME)")
        }
        settle(pause)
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
        val window = ApplicationProvider.getApplicationContext<HereApp>().resources.displayMetrics
        return compose.onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true).fetchSemanticsNodes()
            .filter { it.boundsInWindow.run { right > 0 && bottom > 0 && left < window.widthPixels && top < window.heightPixels } }
            .flatMap { node ->
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }.filter { it.isNotBlank() } +
                    node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "($it)" } +
                    listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.let { "[field] $it" })
            }
    }

    protected fun shot(scenario: ActivityScenario<HereActivity>, name: String) {
        println("--- $name: text on the screen")
        screenText().forEach { println("    $it") }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File(System.getProperty("start.out", "target/start"), "$name.png")
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("--- $name: ${file.absolutePath}")
        }
    }

    // What the tests of the jobs share: a fresh app, steps, accounts made through the server's REST API.

    protected class User(val uid: String, val token: String)

    protected lateinit var scenario: ActivityScenario<HereActivity>

    protected fun app(test: () -> Unit) = launch(first = 1.0) { scenario = it; test() }

    protected fun steps(steps: String) = steps.split(';').forEach { step(scenario, it, pause = 0.3) }

    protected fun assertShows(vararg texts: String) {
        val screen = screenText()
        texts.forEach { assertTrue("'$it' not in $screen", it in screen) }
    }

    protected fun signIn(identifier: String, password: String = PASSWORD) =
        steps("wait:Sign in with your email or username and password.;type:Email or username=$identifier;type:Password=$password;tap:Sign in;wait:Rooms")

    /** [own] and [friend] are made friends through the REST API; [own] signs in and sends [text] in their DM. */
    protected fun messageNewFriend(own: String, friend: String, text: String) {
        val user = signUp("$own@gmail.com")
        val other = signUp("$friend@gmail.com")
        post("friends/request", JSONObject().put("receiver", user.uid), other.token)
        post("friends/request/approve", JSONObject().put("requester", other.uid), user.token)
        signIn("$own@gmail.com")
        // The friend's page; its message button (no label) opens the conversation.
        steps("tap:Friends;wait:$friend;tap:$friend;wait:@$friend;tap:@360,796;wait:2;type:Message=$text;tap:Send message;wait:$text")
    }

    protected fun openNewRoom(name: String) = steps("type:Room name=$name;tap:Create room;wait:Chat")

    /** An account made through the server's REST API, as another phone would. */
    protected fun signUp(email: String): User =
        post("local-auth/signup", JSONObject().put("email", email).put("password", PASSWORD))
            .let { User(it.getJSONObject("user").getString("uid"), it.getString("token")) }

    protected fun post(path: String, body: JSONObject, token: String? = null): JSONObject {
        val http = URL("https://service.example/api/$path").openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.setRequestProperty("Content-Type", "application/json")
        token?.let { http.setRequestProperty("X-Auth-Token", it) }
        http.outputStream.use { it.write(body.toString().toByteArray()) }
        check(http.responseCode in 200..299) { "$path: ${http.responseCode} ${http.errorStream?.bufferedReader()?.readText()}" }
        return http.inputStream.bufferedReader().readText().let { if (it.isBlank()) JSONObject() else JSONObject(it) }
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

    companion object {
        const val PASSWORD = "secret123"

        /** The running stand-in (a StubServer from its own class loader). */
        var server: Closeable? = null
            private set

        /**
         * The stand-in runs in its own class loader, outside Robolectric's sandbox, with the Jetty and org.json it
         * was built with; it listens on 127.0.0.1:443 and writes the hosts file and trust store this run reads.
         */
        @BeforeClass
        @JvmStatic
        fun startStandIn() {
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
        }

        @AfterClass
        @JvmStatic
        fun stopStandIn() {
            server?.close()
        }
    }
}
