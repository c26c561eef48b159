/*
 * Cleans up a rooms effect on disposal by removing its lifecycle observer and then marking the
 * rooms manager as not in the foreground.
 */
package fm.here.ui.features.welcome

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import fm.here.core.features.lobby.RevivedRoomsManager

class RoomsForegroundDisposable(
    val lifecycle: Lifecycle,
    val observer: LifecycleEventObserver,
    val rooms: RevivedRoomsManager,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
        rooms.setForeground(false)
    }
}
