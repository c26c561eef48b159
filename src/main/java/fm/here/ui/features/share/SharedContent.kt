/*
 * Models shared content as text, an image Uri or a video Uri, each made parcelable by @Parcelize.
 */
package fm.here.ui.features.share

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class SharedContent : Parcelable {
	@Parcelize
	data class Text(val message: String) : SharedContent()
	@Parcelize
	data class Image(val image: Uri) : SharedContent()
	@Parcelize
	data class Video(val video: Uri) : SharedContent()
}
