/*
 * A set of Coil loaders, one of which is chosen for each MediaSource asset type.
 */
package fm.here.design.media

import coil.ImageLoader

interface ImageLoaders {
    val default: ImageLoader
    val avatar: ImageLoader
    val ui: ImageLoader
    val uiVideo: ImageLoader
    val picker: ImageLoader
}
