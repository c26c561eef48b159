/*
 * Holds the URL, width and height returned for an uploaded image.
 */
package fm.here.api.features

import fm.here.api.data.Url

data class UploadImageResult(
    val url: Url,
    val width: Int,
    val height: Int,
)
