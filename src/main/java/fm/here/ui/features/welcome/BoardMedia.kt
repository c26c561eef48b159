/*
 * Board media is either a picture from a LocalElementImage or a clip from a URL.
 */
package fm.here.ui.features.welcome

import fm.here.api.features.room.service.LocalElementImage

internal sealed interface BoardMedia {
    data class Picture(val image: LocalElementImage) : BoardMedia

    data class Clip(val url: String) : BoardMedia
}
