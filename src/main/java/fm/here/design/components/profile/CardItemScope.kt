package fm.here.design.components.profile

import androidx.compose.foundation.layout.LayoutScopeMarker
import androidx.compose.runtime.Immutable

/**
 * Receiver for a card's content, giving its swipe progress and decoration seed.
 */
@LayoutScopeMarker
@Immutable
interface CardItemScope {
    /**
     * Swipe progress of this card.
     * e.g. [swipeProgress] <-1 is left behind, >1 is right behind
     */
    val swipeProgress: Float

    /**
     * Stable seed per card for randomized decorations.
     */
    val randomSeed: Long
}
