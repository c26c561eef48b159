/*
 * Lists the slots a chat message's parts can fill: six singleton slots plus one reaction slot that
 * carries placement values.
 */
package fm.here.design.components.chat

import fm.here.base.data.Angle

sealed interface MessagePartSlot {
    data object Avatar : MessagePartSlot
    data object Content : MessagePartSlot
    data object SectionText : MessagePartSlot
    data object StateText : MessagePartSlot
    data object StateIcon : MessagePartSlot
    data object UnpositionedReaction : MessagePartSlot
    /**
     * Being a data class, two positioned reactions with equal placement values compare equal.
     */
    data class PositionedReaction(
        val xFraction: Float,
        val yFraction: Float,
        val angle: Angle,
        val scale: Float,
    ) : MessagePartSlot
}
