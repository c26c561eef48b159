/*
 * Chooses where a popup goes by trying a list of placement strategies in order and taking the
 * first whose rectangle fits entirely in the window. Anchor bounds are first shifted by an
 * optional parentOffset state. If none fits, the last strategy's position is clamped into the
 * window. Every result is also written to an observable state.
 */
package fm.here.design.menus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.toIntRect
import androidx.compose.ui.window.PopupPositionProvider
import kotlinx.collections.immutable.ImmutableList

public class GenericPopupPositionProvider(
    private val strategies: ImmutableList<Strategy>,
    private val parentOffset: State<IntOffset>? = null,
) : PopupPositionProvider  {
    init {
        require(strategies.isNotEmpty())
    }

    /**
     * Updated on every calculation, including the fallback path, so composables reading it see the
     * popup's latest offset.
     */
    public val lastCalculatedPosition: MutableState<IntOffset> = mutableStateOf(IntOffset.Zero)

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // Reading parentOffset.value here means the shift is taken at calculation time; with an
        // offset of (0,50), an anchor at top 100 is treated as at top 150.
        val realAnchorBounds =
            anchorBounds.translate(parentOffset?.value ?: IntOffset.Zero)
        for (strategy in strategies) {
            val preferredRect = popupContentSize.toIntRect()
                .translate(
                    strategy.calculatePosition(
                        realAnchorBounds,
                        windowSize,
                        layoutDirection,
                        popupContentSize
                    ),
                )
            val bounds = windowSize.toIntRect()
            // IntRect.contains excludes the right and bottom edges, so topLeft must lie strictly
            // inside them, while the far edges may touch the window edges exactly.
            if (bounds.contains(preferredRect.topLeft) &&
                preferredRect.right <= bounds.right && preferredRect.bottom <= bounds.bottom
            ) {
                lastCalculatedPosition.value = preferredRect.topLeft
                return preferredRect.topLeft
            }
        }

        // No strategy fits inside the window: clamp the last strategy's position into it.
        val preferredRect = popupContentSize.toIntRect()
            .translate(
                strategies.last().calculatePosition(
                    realAnchorBounds,
                    windowSize,
                    layoutDirection,
                    popupContentSize,
                ),
            )

        // When the popup is larger than the window the upper bound goes negative and coerceAtLeast
        // pins it to 0; e.g. a 300-wide popup at left 900 in a 1080 window moves to 780.
        val finalPosition = IntOffset(
            x = preferredRect.left
                .coerceAtMost(windowSize.width - preferredRect.width)
                .coerceAtLeast(0),
            y = preferredRect.top
                .coerceAtMost(windowSize.height - preferredRect.height)
                .coerceAtLeast(0),
        )

        lastCalculatedPosition.value = finalPosition

        return finalPosition
    }

    /**
     * Equality covers only strategies and the parentOffset holder; lastCalculatedPosition is
     * ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GenericPopupPositionProvider

        if (strategies != other.strategies) return false
        if (parentOffset != other.parentOffset) return false

        return true
    }

    override fun hashCode(): Int {
        var result = strategies.hashCode()
        result = 31 * result + (parentOffset?.hashCode() ?: 0)
        return result
    }

    /**
     * Each strategy returns a raw position with no window fitting; the outer provider does the fit
     * checks.
     */
    public interface Strategy : PopupPositionProvider  {
        public companion object {
            public val AboveAnchorCentered: Strategy =
                AlignmentStrategy(
                    onAnchor = Alignment.TopCenter,
                    onPopup = Alignment.BottomCenter,
                )

            public val BelowAnchorEndJustified: Strategy =
                AlignmentStrategy(
                    onAnchor = Alignment.BottomEnd,
                    onPopup = Alignment.TopEnd,
                )

            @Composable
            public fun materialMenu(): Strategy {
                val density = LocalDensity.current
                return remember(density) {
                    MaterialMenuStrategy(density)
                }
            }
        }
    }
}
