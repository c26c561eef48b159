/*
 * Holds a lens's identifiers, display name and preview image location.
 */
package fm.here.media.snap.data

import android.net.Uri

data class Lens(
    val id: String,
    val groupId: String,
    val name: String,
    val previewUri: Uri
)
