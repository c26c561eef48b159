/*
 * Builds and remembers a Google sign-in state for Compose, or returns a fixed unavailable state
 * when the environment is revived. It finds the hosting Activity, may create a legacy GoogleSignIn
 * client, and passes both clients into the state object. It also registers two activity-result
 * launchers whose callbacks go back to that object, attaching them only while this composition
 * holds them.
 */
@file:JvmName("SignInWithGoogleStateKt")

package fm.here.ui.features.welcome

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext

import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

import fm.here.core.analytics.Analytics
import fm.here.core.config.EnvironmentConfig
import fm.here.core.features.auth.AuthManager

@Composable
fun rememberSignInWithGoogleState(
  analytics: Analytics,
  authManager: AuthManager,
  environmentConfig: EnvironmentConfig,
): SignInWithGoogleState {
  // Not available for revivers!
  if (environmentConfig.isRevived) return UnavailableSignInWithGoogleState

  val scope = rememberCoroutineScope()
  val context = LocalContext.current
  val identityClient = remember(context) { Identity.getSignInClient(context) }
  val activity =
    remember(context) {
      // Walk the ContextWrapper chain until an Activity is found
      var current: Context? = context
      // Stops at the first Activity found; if the wrapper chain ends without one, activity is null
      // and no legacy client is made.
      while (current is ContextWrapper) {
        if (current is Activity) break
        current = current.baseContext
      }
      current as? Activity
    }
  val legacyClient =
    activity?.let {
      // The legacy client exists only when an Activity was found and a server client ID is
      // configured; otherwise legacyClient is null.
      remember(environmentConfig, context) {
        environmentConfig.googleServerClientId?.let {
          GoogleSignIn.getClient(
              activity,
              GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(it)
                .build(),
            )
            .also { client -> client.signOut() } // Sign out right after creating the client
        }
      }
    }
  // The keys leave out context and legacyClient, so a changed legacy client alone does not rebuild
  // the state object.
  val state =
    remember(
      environmentConfig,
      authManager,
      scope,
      identityClient,
    ) {
      SignInWithGoogleStateImpl(
        analytics,
        authManager,
        context,
        scope,
        environmentConfig,
        legacyClient,
        identityClient,
      )
    }
  val launcher =
    rememberLauncherForActivityResult(
      ActivityResultContracts.StartIntentSenderForResult(),
      state::onActivityResult,
    )
  val legacyLauncher =
    rememberLauncherForActivityResult(
      ActivityResultContracts.StartActivityForResult(),
      state::onLegacyActivityResult,
    )
  // The launchers are set after composition and cleared on dispose, so the state holds no launcher
  // before this effect runs or after it leaves.
  DisposableEffect(state, launcher, legacyLauncher) {
    state.launcher = launcher
    state.legacyLauncher = legacyLauncher
    onDispose {
      state.launcher = null
      state.legacyLauncher = null
    }
  }
  return state
}
