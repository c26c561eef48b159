/*
 * States both players publish: Loading carries a buffer percentage, Error its cause, and only
 * Ready and Playing count as prepared.
 */
package fm.here.media.mediaplayer

sealed interface MediaPlaybackState {
    data object Idle : MediaPlaybackState
    data class Loading(val percent: Int) : MediaPlaybackState
    data object Ready : MediaPlaybackState
    data object Playing : MediaPlaybackState
    data class Error(val throwable: Throwable) : MediaPlaybackState

    val isPrepared: Boolean get() =
        this is Ready || this is Playing
}
