/*
 * Tests whether a value is a camera board element, for any input.
 */
package fm.here.ui.features.room

import fm.here.core.features.board.data.BoardElement

object CameraElementFilter : (Any?) -> Boolean by other@ { it is BoardElement.Camera }
