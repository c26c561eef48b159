/*
 * Converts gallery media from the api LocalMedia types into the core Parcelable LocalMedia types,
 * either one item or a whole list. Each item keeps its uri, name, width and height, and videos
 * also keep their duration.
 */
package fm.here.core.features.gallery.data

fun fm.here.api.features.gallery.data.LocalMedia.toCore(): fm.here.core.features.gallery.data.LocalMedia {
    // There is no else branch, so this when compiles only because these two cases cover every api
    // subtype; adding a new subtype forces a new branch here.
    return when (this) {
        is fm.here.api.features.gallery.data.LocalMedia.LocalImage -> {
            fm.here.core.features.gallery.data.LocalMedia.LocalImage(
                uri = this.uri,
                name = this.name,
                width = this.width,
                height = this.height
            )
        }

        is fm.here.api.features.gallery.data.LocalMedia.LocalVideo -> {
            fm.here.core.features.gallery.data.LocalMedia.LocalVideo(
                uri = this.uri,
                name = this.name,
                width = this.width,
                height = this.height,
                duration = this.duration,
            )
        }
    }
}

fun List<fm.here.api.features.gallery.data.LocalMedia>.toCore(): List<fm.here.core.features.gallery.data.LocalMedia> {
    // Keeps the order and size of the list, and an empty list gives an empty list.
    return this.map { it.toCore() }
}
