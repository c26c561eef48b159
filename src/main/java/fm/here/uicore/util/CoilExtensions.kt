/*
 * Builds a Coil request for the URL that targets this ImageView, lets the caller adjust it, then
 * enqueues it on the supplied loader.
 */
package fm.here.uicore.util

import android.widget.ImageView
import coil.ImageLoader
import coil.request.ImageRequest

fun ImageView.load(
    url: String?,
    imageLoader: ImageLoader,
    builder: ImageRequest.Builder.() -> Unit = {},
) {
    val request = ImageRequest
        .Builder(context)
        .data(url)
        .target(this)
        .apply(builder)
        .build()

    imageLoader.enqueue(request)
}
