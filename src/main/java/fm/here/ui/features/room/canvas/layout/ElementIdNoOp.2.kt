package fm.here.ui.features.room.canvas.layout

import fm.here.core.data.BoardElementId

/**
 * Shared callback that ignores every element id it receives.
 */
internal val elementIdNoOp: (BoardElementId) -> Unit = {}
