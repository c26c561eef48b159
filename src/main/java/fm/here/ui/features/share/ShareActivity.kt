/*
 * Turns a share intent from another app into a screen. Outside the revived environment,
 * getShareLandingScreen reads text, an image or a video from the intent into a ShareLandingScreen.
 * After recording the page load and checking sign-in, the activity hosts that screen as the only
 * root of a Circuit navigation host. In the revived environment it instead registers one share
 * with RevivedShareManager under an id kept across configuration changes by onSaveInstanceState,
 * then shows RevivedShareScreen. Each refusal path logs the reason and finishes the activity.
 */
package fm.here.ui.features.share

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.core.content.IntentCompat
import com.slack.circuit.foundation.Circuit
import com.slack.circuit.foundation.CircuitCompositionLocals
import fm.here.api.features.room.service.LocalBoardImage
import fm.here.base.koin.rootScope
import fm.here.core.analytics.Analytics
import fm.here.core.analytics.pageLoaded
import fm.here.core.config.EnvironmentConfig
import fm.here.core.data.immutableSetOf
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.auth.RevivedAccountManager
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.social.RevivedShareManager
import fm.here.design.media.ImageLoaders
import fm.here.design.padding.provideContentPadding
import fm.here.design.theme.HereTheme
import fm.here.design.util.safeDrawingWithoutIme
import fm.here.ui.R
import fm.here.uicore.BaseActivity
import fm.here.uicore.navigation.HereNavHost
import fm.here.uicore.navigation.rememberHereNavigator
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.component.get
import timber.log.Timber

/**
 * The MIME type picks the extra. "text/plain" reads EXTRA_TEXT, and any "image/" or "video/" type
 * reads an EXTRA_STREAM Uri through IntentCompat. For example, "image/png" with a stream Uri
 * yields SharedContent.Image, while "text/html", a missing type or a missing extra yields null.
 */
internal fun Intent.getShareLandingScreen(): ShareLandingScreen? {
  val inputType = type ?: return null
  val content: SharedContent? = when {
    inputType == "text/plain" -> getStringExtra(Intent.EXTRA_TEXT)?.run(SharedContent::Text)
    inputType.startsWith("image/") ->
      IntentCompat.getParcelableExtra(
        this,
        Intent.EXTRA_STREAM,
        Uri::class.java
      )?.run(SharedContent::Image)

    inputType.startsWith("video/") ->
      IntentCompat.getParcelableExtra(
        this,
        Intent.EXTRA_STREAM,
        Uri::class.java
      )?.run(SharedContent::Video)

    else -> null
  }
  if (content == null) return null
  // A blank or absent EXTRA_SHORTCUT_ID becomes a null chatId.
  val chatId = getStringExtra(Intent.EXTRA_SHORTCUT_ID)?.takeIf { it.isNotBlank() }?.run(::ChatId)
  return ShareLandingScreen(
    content = content,
    chatId = chatId
  )
}

/**
 * Receives content shared from other apps and routes it to [ShareLandingScreen].
 */
class ShareActivity : BaseActivity() {
    /**
     * Share id for the in-flight revived share, persisted across configuration changes so an
     * active share is recovered rather than replaced.
     */
    private var revivedShareId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The environment check comes first and returns, so revived builds never reach the
        // parsing, analytics or sign-in check below.
        if (rootScope.get<EnvironmentConfig>().isRevived) {
            startRevived(savedInstanceState)
            return
        }

        val intent = intent
        val activityStartScreen = intent.getShareLandingScreen()

        if (activityStartScreen == null) {
            log.w("Intent didn't contain a supported content type: $intent")
            log.e("Intent didn't contain a supported content type")
            finish()
            return
        }

        // The page load is recorded before the sign-in check, so it is logged even when the share
        // is then refused.
        rootScope.get<Analytics>().pageLoaded(
            title = activityStartScreen.analyticsTitle,
            activity = this,
        )

        // Sign-in is read once, from the current value at creation time.
        val isLoggedIn = rootScope.get<AuthManager>().isSignedIn.value
        if (!isLoggedIn) {
            log.e("Trying to share when not signed in")
            Toast.makeText(this, "Not Signed In", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        val circuit = rootScope.get<Circuit>()

        setContent {
            val screen = activityStartScreen
            val screens = immutableSetOf(ShareLandingScreen::class)
            // The start screen is the only root screen, and any navigation action passed to
            // onNavAction throws UnsupportedOperationException carrying the action's text.
            val navigator =
                rememberHereNavigator(
                    initialScreen = screen,
                    rootScreens = screens,
                    onNavAction = { navAction ->
                        when (navAction) {
                            else -> throw UnsupportedOperationException(navAction.toString())
                        }
                    },
                    onOrientationReady = { /* do nothing */ },
                )

            HereTheme(imageLoaders = get<ImageLoaders>()) {
                CircuitCompositionLocals(circuit) {
                    HereNavHost(
                        navigator = navigator,
                        modifier =
                            Modifier
                                .fillMaxSize()
                                .provideContentPadding(WindowInsets.safeDrawingWithoutIme),
                    )
                }
            }
        }
    }

    /**
     * Revived build: shows the [RevivedShareScreen] for the shared text or image. A stable share
     * id is generated up front (and persisted) so the [RevivedShareManager] records one in-flight
     * share across configuration changes.
     */
    private fun startRevived(savedInstanceState: Bundle?) {
        val intent = intent
        val content = intent.revivedSharedContent()
        if (content == null) {
            log.w("Intent didn't contain text or an image: $intent")
            Toast.makeText(this, R.string.revived_share_unsupported, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        val shareManager = rootScope.get<RevivedShareManager>()
        // On recreation the saved id is reused, so the manager gets the same id again; only a
        // fresh start generates a random UUID.
        val shareId =
            savedInstanceState?.getString(SHARE_ID) ?: UUID.randomUUID().toString()
        // Stored so that onSaveInstanceState can write it into the bundle.
        revivedShareId = shareId
        val resolver = contentResolver
        val photoUri = content.photo
        // prepare is null for text-only shares. With a photo, it is a suspending block that runs
        // LocalBoardImage.prepare on the IO dispatcher, using the ContentResolver and Uri captured
        // here.
        shareManager.begin(
            id = shareId,
            text = content.text,
            prepare =
                if (photoUri != null) {
                    {
                        withContext(Dispatchers.IO) {
                            LocalBoardImage.prepare(resolver, photoUri)
                        }
                    }
                } else {
                    null
                },
        )

        setContent {
            HereTheme(imageLoaders = get<ImageLoaders>()) {
                val accountManager = get<RevivedAccountManager>()
                // If this package has no launch intent, onOpenApp only finishes. onSent shows a
                // short toast before finishing, and onClose finishes directly.
                RevivedShareScreen(
                    accounts = accountManager,
                    share = shareManager,
                    photo = content.photo,
                    // Opens the app's own launcher entry, then closes the share sheet.
                    onOpenApp = {
                        val openPopit =
                            packageManager.getLaunchIntentForPackage(packageName)
                        if (openPopit != null) startActivity(openPopit)
                        finish()
                    },
                    onClose = ::finish,
                    onSent = {
                        Toast.makeText(
                            this,
                            R.string.revived_share_sent,
                            Toast.LENGTH_SHORT,
                        ).show()
                        finish()
                    },
                )
            }
        }
    }

    /**
     * Only startRevived sets the id, so the key is written only for revived shares.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        revivedShareId?.let { outState.putString(SHARE_ID, it) }
    }

    companion object {
        /**
         * This is a getter rather than a stored value because a Timber tag applies only to the
         * next log call, so each use must set it again.
         */
        private val log: Timber.Tree get() = Timber.tag("ShareActivity")

        /**
         * The bundle key under which the share id is saved and read back.
         */
        private const val SHARE_ID = "revivedShareId"
    }
}
