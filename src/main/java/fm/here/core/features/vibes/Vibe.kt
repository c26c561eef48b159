/*
 * Core model of a vibe, made of a template id, a title and an optional background, plus an EMPTY
 * placeholder with no background.
 */
package fm.here.core.features.vibes

import fm.here.core.data.BoardId
import fm.here.core.data.ImageData

data class Vibe(
    val templateId: BoardId,
    val title: String,
    val background: ImageData?,
) {
    companion object {
        val EMPTY = Vibe(
            templateId = BoardId.EMPTY,
            title = "",
            background = null
        )
    }
}
