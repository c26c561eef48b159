/*
 * Builds the activity's root Compose content. It creates a navigator that starts on a routing
 * screen, a navigation host, and a banner that slides down while offline. Effects steer navigation
 * from sign-out events and deeplinks. Navigation actions that leave the app go to the activity's
 * callbacks. The activity is told it may draw once a real destination is on top and a frame has
 * passed. Screen analytics begin only after the navigator reports orientation ready, and then
 * report each top destination.
 */
package fm.here.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.slack.circuit.runtime.Navigator
import fm.here.base.coroutines.gateBy
import fm.here.core.analytics.Analytics
import fm.here.core.analytics.pageLoaded
import fm.here.core.connectivity.ConnectivityManager
import fm.here.core.data.immutableSetOf
import fm.here.core.deeplink.Deeplink
import fm.here.core.deeplink.Deeplinks
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.profile.UserProfileRepository
import fm.here.design.padding.provideContentPadding
import fm.here.design.util.safeDrawingWithoutIme
import fm.here.ui.features.chats.ChatsSheet
import fm.here.ui.features.chats.chat.ChatScreen
import fm.here.ui.features.friends.FriendsSheet
import fm.here.ui.features.groups.GroupBouncerScreen
import fm.here.ui.features.lobby.LobbyScreen
import fm.here.ui.features.notifications.NotificationOverlayHost
import fm.here.ui.features.onboarding.OnboardingScreen
import fm.here.ui.features.photopicker.PhotoPickerSheet
import fm.here.ui.features.profile.ProfileSheet
import fm.here.ui.features.room.RoomBouncerScreen
import fm.here.ui.features.welcome.InitialScreen
import fm.here.ui.features.welcome.SignInWithEmailScreen
import fm.here.ui.features.welcome.SignInWithPhoneScreen
import fm.here.ui.features.welcome.WelcomeScreen
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.HereNavHost
import fm.here.uicore.navigation.NavAction
import fm.here.uicore.navigation.goTo
import fm.here.uicore.navigation.peekDestination
import fm.here.uicore.navigation.rememberHereNavigator
import fm.here.uicore.toast.Toaster
import fm.here.uicore.toast.rememberToaster
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * The activity supplies each callback. The profile repository is obtained through a function,
 * called only when a user deeplink has to be resolved.
 */
@Composable
internal fun HereActivityContent(
    analytics: Analytics,
    authManager: AuthManager,
    connectivityManager: ConnectivityManager,
    deeplinks: Deeplinks,
    getUserProfileRepository: () -> UserProfileRepository,
    onAdjacentActivity: (Class<out Activity>) -> Unit,
    onLaunchLink: (Uri, Boolean) -> Unit,
    onExternalIntent: (Intent) -> Unit,
    onReadyToDraw: () -> Unit,
) {
    val toaster = rememberToaster()

    // Only the navigator's orientation callback sets this, and nothing here resets it. It gates
    // the analytics effect at the end.
    var isOrientationReady by remember { mutableStateOf(false) }

    // Keying remember on the three callbacks keeps the same action handler across recompositions
    // unless the activity passes new callbacks.
    val navigator = rememberHereNavigator(
        initialScreen = InitialScreen(),
        rootScreens = immutableSetOf(
            InitialScreen::class,
            LobbyScreen::class,
            WelcomeScreen::class,
        ),
        onNavAction = remember(onAdjacentActivity, onLaunchLink, onExternalIntent) {
            { action ->
                when (action) {
                    is NavAction.AdjacentActivity -> onAdjacentActivity(action.activityClass)
                    is NavAction.LaunchLink -> onLaunchLink(action.url, action.forceBrowser)
                    is NavAction.ExternalIntent -> onExternalIntent(action.intent)
                }
            }
        },
        onOrientationReady = remember {
            {
                isOrientationReady = true
            }
        },
    )

    LaunchedEffect(authManager) {
        // The first emitted value is skipped and only false values pass. So only later values that
        // report signed out trigger the move to Welcome.
        authManager.isSignedIn
            .drop(1)
            .filterNot { it }
            .collect(authCollector(navigator))
    }

    val canAuthDeeplink by remember {
        derivedStateOf {
            // Blocks authed deeplinks while the top destination is the routing, welcome, sign-in,
            // onboarding, photo picker or room bouncer screen. derivedStateOf notifies readers
            // only when this boolean flips, not on every stack change.
            when (navigator.peekDestination()) {
                is InitialScreen,
                is WelcomeScreen,
                is OnboardingScreen,
                is PhotoPickerSheet,
                is RoomBouncerScreen,
                is SignInWithEmailScreen,
                is SignInWithPhoneScreen,
                    -> false

                else -> true
            }
        }
    }
    // The effect is keyed on canAuthDeeplink. Moving to a blocked destination cancels this
    // collection, and moving back starts a new one. While blocked, nothing collects authed
    // deeplinks.
    LaunchedEffect(authManager, canAuthDeeplink, deeplinks) {
        if (canAuthDeeplink) {
            // Each authed deeplink passes through gateBy with the sign-in flow before the
            // collector routes it.
            deeplinks.onAuthedDeeplink
                .gateBy(authManager.isSignedIn)
                .collect(deeplinkCollector(navigator, getUserProfileRepository, toaster))
        }
    }

    val canSignInWithEmailDeeplink by remember {
        derivedStateOf {
            // Email sign-in links are collected only while the welcome or email sign-in screen is
            // on top. Elsewhere this effect collects nothing.
            when (navigator.peekDestination()) {
                is WelcomeScreen,
                is SignInWithEmailScreen,
                    -> true

                else -> false
            }
        }
    }
    LaunchedEffect(canSignInWithEmailDeeplink) {
        if (canSignInWithEmailDeeplink) {
            deeplinks.onSignInWithEmailDeeplink
                .collect(signInWithEmailCollector(navigator))
        }
    }

    LaunchedEffect(Unit) {
        // Suspends until the top destination is non-null and not InitialScreen. It then waits one
        // more frame so that destination is composed before the activity is told to draw.
        snapshotFlow { navigator.peekDestination() }
            .first(destinationReady)
        awaitFrame()
        onReadyToDraw()
    }

    // The safe-drawing insets, minus the keyboard, become content padding for everything inside
    // the overlay host.
    val systemInsetModifier = Modifier.provideContentPadding(
        insets = WindowInsets.safeDrawingWithoutIme,
    )
    NotificationOverlayHost(
        navigator = navigator,
        modifier = systemInsetModifier,
    ) {
        // Starts as connected, so no banner shows before connectivity reports. The connectivity
        // manager is handed this state to drive.
        val hasInternet = remember { MutableTransitionState(true) }
        LaunchedEffect(Unit) {
            connectivityManager.observeInternet(hasInternet)
        }
        val transition = updateTransition(hasInternet, "hasInternet")

        val modifier = when {
            // Adds 32dp of top padding only once the transition has settled on offline. For
            // example, on losing the connection the banner slides in first, and the padding
            // applies when the transition goes idle. On reconnecting, currentState is still false
            // but not idle, so the padding drops as the slide-out starts.
            !hasInternet.currentState && hasInternet.isIdle -> {
                Modifier.provideContentPadding(padding = PaddingValues(top = 32.dp))
            }
            else -> Modifier
        }

        HereNavHost(
            navigator = navigator,
            modifier = modifier,
        )

        // Placed after the nav host in the same scope, so the banner draws over the content at the
        // top edge.
        Box(contentAlignment = Alignment.TopCenter) {
            // Visible while the target state is false. Offsets of minus the full height slide the
            // banner in from above and back out above.
            transition.AnimatedVisibility(
                visible = { !it },
                modifier = Modifier.fillMaxWidth(),
                enter = slideInVertically(initialOffsetY = { -it }),
                exit = slideOutVertically(targetOffsetY = { -it }),
                content = ComposableSingletonsHereActivityContentKt.disconnectedBanner,
            )
        }
    }

    if (isOrientationReady) {
        // Screen tracking starts only once the orientation is ready
        val context = LocalContext.current
        // Keyed on the navigator. Each non-null top destination from the snapshot flow is reported
        // with the activity found by unwrapping the composition's context.
        LaunchedEffect(navigator) {
            snapshotFlow { navigator.peekDestination() }
                .filterNotNull()
                .collect(analytics.screenTracker(context))
        }
    }
}

/**
 * Signing out (the collected values are all false) sends the user back to Welcome, which is a root
 * screen, so the back stack is cleared.
 */
private fun authCollector(navigator: Navigator) = FlowCollector<Boolean> {
    navigator.goTo(WelcomeScreen())
}

/**
 * Opens the destination of an authed deeplink on top of the lobby. A username is resolved first;
 * when that fails a toast says so and nothing opens.
 */
private fun deeplinkCollector(
    navigator: Navigator,
    getUserProfileRepository: () -> UserProfileRepository,
    toaster: Toaster,
) = FlowCollector<Deeplink.Authed> { deeplink ->
    val destination = when (deeplink) {
        is Deeplink.Authed.MessagesDeeplink -> ChatsSheet()
        is Deeplink.Authed.FriendsDeeplink -> FriendsSheet()
        is Deeplink.Authed.LobbyDeeplink -> null
        is Deeplink.Authed.OnboardingDeeplink -> {
            // Onboarding is opened directly and the collector returns, so no lobby is placed
            // beneath it.
            navigator.goTo(OnboardingScreen())
            return@FlowCollector
        }
        is Deeplink.Authed.RoomDeeplink ->
            RoomBouncerScreen(deeplink.roomIdOrAlias, Analytics.RoomEnteredSource.DEEPLINK)
        is Deeplink.Authed.GroupDeeplink -> ChatScreen(deeplink.groupId)
        is Deeplink.Authed.JoinGroupDeeplink -> GroupBouncerScreen(deeplink.groupId)
        is Deeplink.Authed.ChatDeeplink -> ChatScreen(deeplink.chatId)
        is Deeplink.UserDeeplink -> {
            val userId = getUserProfileRepository().resolve(deeplink.username).getOrElse {
                toaster.show(R.string.revived_profile_not_found)
                return@FlowCollector
            }
            ProfileSheet(userId)
        }
    }
    // A lobby deeplink yields null and opens only the lobby. Every other destination opens with
    // the lobby beneath it; for example, a friends deeplink leaves LobbyScreen and then
    // FriendsSheet.
    if (destination == null) {
        navigator.goTo(LobbyScreen())
    } else {
        navigator.goTo(LobbyScreen(), destination)
    }
}

/**
 * An email sign-in link opens the email sign-in screen with that link.
 */
private fun signInWithEmailCollector(navigator: Navigator) =
    FlowCollector<Deeplink.SignInWithEmailDeeplink> { deeplink ->
        navigator.goTo(SignInWithEmailScreen(deeplink.url))
    }

/**
 * The first screen worth drawing: anything but the blank InitialScreen, which only routes.
 */
private val destinationReady: suspend (Destination?) -> Boolean = { destination ->
    destination != null && destination !is InitialScreen
}

/**
 * Reports each destination shown as a page load, titled with its analytics title.
 */
private fun Analytics.screenTracker(context: Context) = FlowCollector<Destination> { destination ->
    pageLoaded(title = destination.analyticsTitle, activity = context.findActivity())
}

/**
 * Follows baseContext through ContextWrappers until it reaches an Activity. It returns null when
 * the chain ends at a context that is neither. tailrec compiles the recursion into a loop, so deep
 * wrapper chains do not grow the stack.
 */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
