/*
 * Tears down a running media check when its Compose effect leaves, in a fixed order: clear the
 * active flag, remove the lifecycle observer, cancel the check job, then close the preview.
 */
package fm.here.ui.features.welcome

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import fm.here.webrtc.MediaPreview
import kotlinx.coroutines.Job

internal class MediaCheckDisposer(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val preview: MediaPreview?,
    private val active: MutableState<Boolean>,
    private val checkJob: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        active.value = false
        lifecycle.removeObserver(observer)
        // A null job or null preview means nothing was started, so those steps are skipped.
        checkJob.value?.cancel()
        preview?.close()
    }
}
