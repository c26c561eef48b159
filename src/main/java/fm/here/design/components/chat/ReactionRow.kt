package fm.here.design.components.chat

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

private val ContentAnimationSpec = spring<IntSize>(
    Spring.DampingRatioMediumBouncy,
    Spring.StiffnessLow,
)

/**
 * Side of a reaction in the rows under a message.
 */
val ReactionSize = 24.dp

/**
 * Negative spacing makes neighbouring reactions overlap by 8dp.
 */
val ReactionSpacing = -8.dp
