/*
 * Disposable effect result that stops the presenter's sound playback when the effect leaves
 * composition or restarts.
 */
package fm.here.ui.features.room.feed

import androidx.compose.runtime.DisposableEffectResult

private class RoomFeedPresenterSoundStopEffect(
    private val presenter: RoomFeedPresenter,
) : DisposableEffectResult {
    override fun dispose() {
        presenter.soundPlayer.stopPlayback()
    }
}
