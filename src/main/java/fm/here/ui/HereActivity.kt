/*
 * Hosts the app's Compose content and routes incoming links. onCreate stops the process when the
 * build reports an unknown signer. It then draws either the revived-account screen or the regular
 * content, depending on EnvironmentConfig.isRevived. Either tree releases the splash screen
 * through the shared isReadyToDraw flag. In revived mode, VIEW links go to RevivedInvitations,
 * whose pending value survives recreation through the saved-state bundle. Otherwise links go
 * through Deeplinks.
 */
package fm.here.ui

import android.app.Activity
import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.content.Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT
import androidx.activity.compose.setContent
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.slack.circuit.foundation.CircuitCompositionLocals
import fm.here.base.data.BuildConfig
import fm.here.base.koin.getAuthedScope
import fm.here.base.log.enableDetailedLogging
import fm.here.core.config.EnvironmentConfig
import fm.here.core.deeplink.Deeplinks
import fm.here.core.features.lobby.RevivedInvitations
import fm.here.core.features.profile.UserProfileRepository
import fm.here.design.theme.HereTheme
import fm.here.ui.features.inappupdate.InAppUpdate
import fm.here.ui.features.webrtc.WebRtcLoaderCheck
import fm.here.ui.features.welcome.RevivedAccountScreen
import fm.here.uicore.BaseActivity
import fm.here.uicore.util.canLaunchAdjacent
import fm.here.uicore.util.launchLink
import kotlin.system.exitProcess
import org.koin.core.component.get
import org.koin.core.component.inject
import timber.log.Timber

class HereActivity : BaseActivity() {

  private val invitations: RevivedInvitations by inject()
  private val deeplinks: Deeplinks by inject()

  override fun onCreate(savedInstanceState: Bundle?) {
    // installSplashScreen must run before super.onCreate for the splash screen to take over the
    // launch theme.
    val splashScreen = installSplashScreen()
    super.onCreate(savedInstanceState)

    val signedBy = get<BuildConfig>().signedBy
    // An UNKNOWN signer ends the task and exits the process before any content is set, and
    // detailed logging is switched on just before the error is logged.
    if (signedBy == BuildConfig.SignedBy.UNKNOWN) {
      Toast.makeText(this, "Bad dog!", LENGTH_SHORT).show()
      finishAndRemoveTask()
      enableDetailedLogging()
      log.e("Bad dog!")
      exitProcess(0)
    }

    // A plain local captured by both ready callbacks and polled by the keep-on-screen condition,
    // so the splash stays up until the shown tree calls back.
    var isReadyToDraw = false

    val environmentConfig = get<EnvironmentConfig>()
    val isRevived = environmentConfig.isRevived

    setContent {
      HereTheme(get()) {
        if (isRevived) {
          RevivedAccountScreen(
            manager = get(),
            rooms = get(),
            profiles = get(),
            invitations = get(),
            friends = get(),
            chats = get(),
            buildConfig = get(),
          ) {
            isReadyToDraw = true
          }
        } else {
          // The in-app update check runs only for Play Store signed builds.
          if (signedBy == BuildConfig.SignedBy.GOOGLE_PLAY_STORE) {
            InAppUpdate(coroutineScope = get(), featureFlags = get(), storedPrefs = get())
          }
          WebRtcLoaderCheck(get())

          CircuitCompositionLocals(get()) {
            // The profile repository is passed as a lambda that resolves it from the authed scope
            // each time it is invoked.
            HereActivityContent(
              analytics = get(),
              authManager = get(),
              connectivityManager = get(),
              deeplinks = get(),
              getUserProfileRepository = { getAuthedScope().get<UserProfileRepository>() },
              onAdjacentActivity = ::launchAdjacent,
              onLaunchLink = ::doLaunchLink,
              onExternalIntent = ::launchIntent,
            ) {
              isReadyToDraw = true
            }
          }
        }
      }
    }

    splashScreen.setKeepOnScreenCondition { !isReadyToDraw }

    if (isRevived) {
      // After recreation the intent is not handled again, and getString gives null when no
      // invitation was saved.
      if (savedInstanceState == null) {
        // Fresh launch.
        handleRevivedLink(intent)
      } else {
        // Restore the pending invitation saved before recreation.
        invitations.restore(savedInstanceState.getString(PENDING_INVITATION))
      }
      return
    }

    // Deep links are handled only on a fresh launch, so recreating the activity does not reopen
    // the same route.
    if (savedInstanceState == null) {
      deeplinks.handle(intent)?.let { route ->
        launchLink(route, deeplinks.isAppLink(route))
      }
    }
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)

    val environmentConfig = get<EnvironmentConfig>()
    val isRevived = environmentConfig.isRevived

    if (isRevived) {
      handleRevivedLink(intent)
      return
    }

    deeplinks.handle(intent)?.let { route ->
      launchLink(route, deeplinks.isAppLink(route))
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    val environmentConfig = get<EnvironmentConfig>()
    val isRevived = environmentConfig.isRevived

    if (isRevived) {
      // The key matches the one onCreate reads back and passes to restore.
      outState.putString(PENDING_INVITATION, invitations.pending.value)
    }
  }

  /**
   * Only ACTION_VIEW intents with a data URI are considered, and a link string that
   * RevivedInvitations does not accept is opened with forceBrowser set.
   */
  private fun handleRevivedLink(intent: Intent?) {
    val action = intent?.action
    if (action != ACTION_VIEW) return

    val uri = intent?.data ?: return

    val deeplink = uri.toString()
    if (!invitations.offer(deeplink)) {
      doLaunchLink(uri, forceBrowser = true)
    }
  }

  private fun doLaunchLink(url: Uri, forceBrowser: Boolean) {
    // Exceptions from launchLink are logged and swallowed, so a link with no handler does not
    // crash the activity.
    try {
      launchLink(url, forceBrowser)
    } catch (e: Exception) {
      log.e(e, "Could not navigate to link: $url")
    }
  }

  private fun launchAdjacent(clazz: Class<out Activity>) {
    // Throws IllegalStateException when adjacent launch is unsupported, and pairs LAUNCH_ADJACENT
    // with NEW_TASK as that flag requires.
    check(canLaunchAdjacent) { "Not supported." }
    val intent = Intent(this, clazz).addFlags(
      FLAG_ACTIVITY_LAUNCH_ADJACENT or FLAG_ACTIVITY_NEW_TASK,
    )
    startActivity(intent)
  }

  private fun launchIntent(intent: Intent) {
    try {
      startActivity(intent)
    } catch (e: Exception) {
      log.e(e, "Could not launch intent")
    }
  }

  companion object {

    private const val PENDING_INVITATION = "revivedPendingInvitation"

    /**
     * Being a getter, this fetches a tagged Timber tree on every access.
     */
    private val log get() = Timber.tag("HereActivity")
  }
}
