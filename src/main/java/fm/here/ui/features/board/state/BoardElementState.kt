package fm.here.ui.features.board.state

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import fm.here.core.data.BpOffset

/**
 * Origin changes animate linearly over 50 ms, with no start delay.
 */
private val OriginAnimationSpec = tween<BpOffset>(50, 0, LinearEasing)
