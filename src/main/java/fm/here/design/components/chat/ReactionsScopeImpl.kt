/*
 * Implements ReactionsScope with no state, attaching MessagePartSlot values as layout ids that a
 * layout can read to tell reactions apart from other message parts.
 */
package fm.here.design.components.chat

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layoutId
import fm.here.base.data.Angle

internal object ReactionsScopeImpl : ReactionsScope {
    override fun Modifier.unpositioned() =
        this.layoutId(
            MessagePartSlot.UnpositionedReaction,
        )

    /**
     * All four arguments are stored in the slot unchanged.
     */
    override fun Modifier.positioned(
        xFraction: Float,
        yFraction: Float,
        angle: Angle,
        scale: Float,
    ) = this.layoutId(
        MessagePartSlot.PositionedReaction(xFraction, yFraction, angle, scale)
    )
}
