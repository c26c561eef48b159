package fm.here.app.dfm

import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.stateIn

/**
 * Emits the set of installed modules, updated each time a module install completes.
 */
fun SplitInstallManager.installedModules(coroutineScope: CoroutineScope): StateFlow<Set<String>> =
    callbackFlow {
        // Only the INSTALLED status triggers an emission; downloading, failed or cancelled
        // sessions send nothing.
        val listener =
            SplitInstallStateUpdatedListener { state ->
                if (state.status() == SplitInstallSessionStatus.INSTALLED) {
                    // Get latest installed modules when a module is installed
                    trySend(installedModules).getOrThrow()
                }
            }
        registerListener(listener)
        // Keeps the listener registered until the collecting scope is cancelled.
        awaitClose {
            unregisterListener(listener)
        }
    }.stateIn(
        scope = coroutineScope,
        started = SharingStarted.Eagerly,
        // Refresh flow with current installed modules when creating the Flow
        initialValue = installedModules,
    )
