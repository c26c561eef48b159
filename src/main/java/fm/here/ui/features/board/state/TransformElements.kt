/*
 * Applies one gesture step to an element and, with the same pan and the same scale around the same
 * anchor, to each element pinned to it. Each transform runs in its own undispatched child, and the
 * call returns once all have finished.
 */
package fm.here.ui.features.board.state

import androidx.compose.ui.layout.ScaleFactor
import fm.here.base.data.Angle
import fm.here.core.data.BpOffset
import kotlinx.coroutines.CoroutineStart.UNDISPATCHED
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

private suspend inline fun transformElements(
    elementsState: BoardElementsState,
    elementState: BoardElementState<*>,
    panChange: BpOffset,
    scaleAnchor: BpOffset,
    complimentScaleChange: ScaleFactor,
    scaleChange: ScaleFactor,
    rotationChange: Angle,
    animate: Boolean,
) = coroutineScope {
    launch(start = UNDISPATCHED) {
        elementState.transformElement(
            panChange,
            scaleAnchor,
            complimentScaleChange,
            scaleChange,
            rotationChange,
            animate,
            elementsState,
        )
    }

    // Pinned elements take the pan and scale but not the rotation change.
    for (pinned in elementsState.getPinned(elementState)) {
        launch(start = UNDISPATCHED) {
            pinned.transformPinned(
                panChange, scaleAnchor, complimentScaleChange, scaleChange, animate, elementsState,
            )
        }
    }
}
