/*
 * Converts an API vibe into the core Vibe: the id is wrapped as a BoardId, and the two background
 * images become one ImageData or null.
 */
package fm.here.core.features.vibes

import fm.here.core.data.BoardId
import fm.here.core.data.ImageData
import fm.here.core.data.toCore

fun fm.here.api.features.vibes.data.Vibe.toCore() = Vibe(
    templateId = BoardId(id),
    title = title,
    // Drop the image entirely when neither URL is present
    background = ImageData(
        false,
        original = groupBackground?.toCore(),
        thumbnail = groupBackgroundThumbnail?.toCore(),
    ).takeIf { it.original != null || it.thumbnail != null },
)
