package fm.here.media.soundplayer

import android.net.Uri

/**
 * Represents a sound that can be played.
 *
 * @property uri The [Uri] that identifies this [Sound].
 */
sealed interface Sound {
    /**
     * AppSound and RemoteSound with the same uri are never equal.
     */
    val uri: Uri
    data class AppSound(override val uri: Uri) : Sound
    data class RemoteSound(override val uri: Uri) : Sound
}
