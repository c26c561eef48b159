/*
 * Loading phases, in order: initializing, loading, then finished.
 */
package fm.here.ui.features.room.canvas.state

sealed class LoadingState {
    data object Initializing : LoadingState()
    data object Loading : LoadingState()
    data object Finished : LoadingState()
}
