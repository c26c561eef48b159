/*
 * Tears down a call effect on disposal by removing the lifecycle observer and then ending the
 * call. It then sends false to the sharing callback, and null with a default State to the media
 * callback, reading each callback from its Compose state at that moment.
 */
package fm.here.ui.features.welcome

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class RevivedCallDisposable(
    val lifecycle: Lifecycle,
    val observer: LifecycleEventObserver,
    val controller: RevivedCallController,
    val sharingChanged: State<*>,
    val mediaChanged: State<*>,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
        controller.end()
        (sharingChanged.value as (Boolean) -> Unit)(false)
        (mediaChanged.value as (Any?, RevivedCallController.State) -> Unit)(
            null,
            RevivedCallController.State(),
        )
    }
}
