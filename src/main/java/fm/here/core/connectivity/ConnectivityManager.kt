package fm.here.core.connectivity

import androidx.compose.animation.core.MutableTransitionState
import fm.here.core.data.NetworkCapabilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn

/**
 * The app's view of the device connection: whether the default network has internet, and its
 * current capabilities.
 */
class ConnectivityManager(
    private val androidConnectivityManager: android.net.ConnectivityManager,
    scope: CoroutineScope,
) {
    /** Starts from the synchronous snapshot, then follows network callbacks. */
    val hasInternet: StateFlow<Boolean> = androidConnectivityManager.hasInternet()
        .mapNotNull { it.getOrNull() }
        .stateIn(scope, SharingStarted.Eagerly, androidConnectivityManager.hasInternet)

    /** Read on each access; null when there is no active network. */
    val networkCapabilities: NetworkCapabilities?
        get() = androidConnectivityManager.getNetworkCapabilities()

    /** Drives [state] from [hasInternet] until the caller is cancelled. */
    suspend fun observeInternet(state: MutableTransitionState<Boolean>) {
        hasInternet.collect { state.targetState = it }
    }
}
