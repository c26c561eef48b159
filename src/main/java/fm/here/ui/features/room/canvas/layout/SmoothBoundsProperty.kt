/*
 * Exposes a property reference to an element state's smoothBounds, usable as a getter function.
 */
package fm.here.ui.features.room.canvas.layout

import fm.here.ui.features.board.state.BoardElementState

internal val SmoothBoundsProperty = BoardElementState<*>::smoothBounds
