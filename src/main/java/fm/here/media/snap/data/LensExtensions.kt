/*
 * Maps a camera kit lens to the app's Lens, pointing its preview at a GIF under the configured
 * base URL.
 */
package fm.here.media.snap.data

import android.net.Uri

import com.belrorix.camerakit.lenses.LensesComponent

import fm.here.media.config.Config

// Builds the preview URI as:
//  "<snapLensPreviewUrl>/face-filters%2f<lensId>.gif?alt=media"
fun LensesComponent.Lens.toLens(config: Config): Lens {
    val uri = Uri.parse(config.snapLensPreviewUrl)
        .buildUpon()
        .appendEncodedPath("face-filters%2f" + this.id + ".gif")
        .appendQueryParameter("alt", "media")
        .build()

    // A null lens name becomes an empty string.
    return Lens(this.id, this.groupId, this.name ?: "", uri)
}
