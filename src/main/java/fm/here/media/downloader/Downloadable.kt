/*
 * Describes a file to download as one of four kinds, each with a name, source uri and target
 * folder.
 */
package fm.here.media.downloader

import android.net.Uri

/**
 * Being sealed, a when over its kinds can be exhaustive without an else branch.
 */
sealed interface Downloadable {
    val name: String
    val uri: Uri
    val folderName: String

    companion object {
        /**
         * Shared default for every kind's folderName when the caller passes none.
         */
        private const val DEFAULT_FOLDER = "Downloads"
    }

    data class Gif(
        override val name: String,
        override val uri: Uri,
        override val folderName: String = DEFAULT_FOLDER
    ) : Downloadable

    data class Image(
        override val name: String,
        override val uri: Uri,
        override val folderName: String = DEFAULT_FOLDER
    ) : Downloadable

    data class Video(
        override val name: String,
        override val uri: Uri,
        override val folderName: String = DEFAULT_FOLDER
    ) : Downloadable

    data class VoiceNote(
        override val name: String,
        override val uri: Uri,
        override val folderName: String = DEFAULT_FOLDER
    ) : Downloadable
}
