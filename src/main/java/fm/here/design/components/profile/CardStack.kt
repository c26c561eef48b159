/*
 * Lays out a horizontal, swipeable stack of cards: the card at the scroll position sits centered
 * on top, and earlier cards slide off to the left. CardStack sends drags and snapping flings into
 * the shared CardStackState and reads its value back when placing cards. Each measure pass also
 * writes pageCount and maxValue into that state. Only cards within offTopOfStackCount of the
 * current page are subcomposed and measured.
 */
package fm.here.design.components.profile

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.overscroll
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.constrain
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset

import fm.here.design.theme.PreviewSurface
import fm.here.design.util.ScreenPreviews

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Uses remember, so the state survives recomposition but not configuration changes.
 */
@Composable
fun rememberCardStackState() = remember { CardStackState() }

@Composable
fun CardStack(
    state: CardStackState,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
    horizontalSpacing: Dp = 32.dp,
    maxCardWidth: Dp = 300.dp,
    offTopOfStackCount: Int = 3,
    content: CardStackScope.() -> Unit,
) {
    state.density = LocalDensity.current

    val overscrollEffect = ScrollableDefaults.overscrollEffect()

    // With reverseDirection, dragging left raises state.value, which moves the stack toward later
    // cards.
    val carouselStackModifier = modifier
        .fillMaxSize()
        .overscroll(overscrollEffect)
        .scrollable(
            state = state,
            orientation = Orientation.Horizontal,
            overscrollEffect = overscrollEffect,
            reverseDirection = true,
            flingBehavior = rememberSnapFlingBehavior(
                remember(state) { CardStackSnapLayoutInfoProvider(state) },
            ),
        )

    SubcomposeLayout(carouselStackModifier) { constraints ->
        check(constraints.hasBoundedWidth && constraints.hasBoundedHeight)

        // Runs the content lambda on every measure pass, so the item list always matches the
        // latest composition.
        val scopeImpl = CardStackScopeImpl().apply(content)
        val cardItems = scopeImpl.items

        val topPadding = contentPadding.calculateTopPadding().roundToPx()
        val bottomPadding = contentPadding.calculateBottomPadding().roundToPx()
        val startPadding = contentPadding.calculateStartPadding(layoutDirection).roundToPx()
        val endPadding = contentPadding.calculateEndPadding(layoutDirection).roundToPx()


        // Cards get at most maxCardWidth and the space left after padding, with zero minimums.
        // Example: a 360px-wide parent with 16px side padding and 300dp at density 2 (600px) gives
        // cards a width range of 0 to 328px.
        val cardConstraints = Constraints(
            maxWidth = maxCardWidth.roundToPx(),
        ).constrain(
            constraints.offset(
                horizontal = -(startPadding + endPadding),
                vertical = -(topPadding + bottomPadding),
            ),
        ).copy(minWidth = 0, minHeight = 0)

        // Built from maxCardWidth rather than each card's measured width, so one page of scrolling
        // is always the same fixed step.
        val cardInterval = maxCardWidth.roundToPx() + horizontalSpacing.roundToPx()

        state.pageCount = cardItems.size
        // Fewer than two cards leaves no scroll range.
        state.maxValue = when {
            cardItems.size < 2 -> 0
            else -> (cardItems.size - 1) * cardInterval
        }

        layout(constraints.maxWidth, constraints.maxHeight) {
            // The clamp turns an out-of-range page into a valid window, and with no items the
            // window is empty.
            val windowPage = state.currentPage.coerceIn(0, (cardItems.size - 1).coerceAtLeast(0))
            val cardPlaceables = cardItems
                .withIndex()
                .toList()
                .subList(
                    (windowPage - offTopOfStackCount).coerceAtLeast(0),
                    (windowPage + 1 + offTopOfStackCount).coerceAtMost(cardItems.size),
                )
                .asSequence()
                .map { (index, cardItem) ->
                    IndexedValue(
                        index,
                        subcompose(cardItem.key) {
                            // A single Box root makes subcompose yield exactly one placeable,
                            // which single() requires.
                            Box(propagateMinConstraints = true) {
                                // The remembered scope belongs to the item's key, so its index is
                                // refreshed on every pass in case the item moved.
                                val cardCaalbackScopeImpl = remember { CardItemScopeImpl(state, index) }
                                cardCaalbackScopeImpl.index = index
                                cardItem.content(cardCaalbackScopeImpl)
                            }
                        }.single(),
                    )
                }.map { (index, placeable) ->
                    IndexedValue(index, placeable.measure(cardConstraints))
                }

            cardPlaceables.forEach { (index, placeable) ->

                val cardOffsetValue = index * cardInterval

                // Cards before the scroll position are pushed left by up to one interval, while
                // later cards stay centered beneath. Example: with an interval of 332 and a value
                // of 498, card 0 gets an offset of 332, card 1 gets 166 and card 2 gets 0.
                val offset = (state.value - cardOffsetValue).coerceIn(0f, cardInterval.toFloat())
                // For a value of 498, currentIndex is 1, so card 1 draws with zIndex 0 above its
                // neighbours at -1.
                val currentIndex = floor(state.value / cardInterval).roundToInt()

                placeable.placeWithLayer(
                    position = Alignment.Center.align(
                        IntSize(placeable.width, placeable.height),
                        IntSize(constraints.maxWidth, constraints.maxHeight),
                        layoutDirection,
                    ),
                    zIndex = -abs(currentIndex - index).toFloat(),
                ) {
                    translationX = -offset
                }
            }
        }
    }
}

@ScreenPreviews
@Composable
private fun CardStackPreview() {
    PreviewSurface(
        content = {
            Box(modifier = Modifier.fillMaxSize()) {
                CardStack(
                    modifier = Modifier.align(Alignment.Center),
                    state = rememberCardStackState().apply {
                        // Starts the preview on the first card.
                        value = 0f
                    },
                    content = {
                        for (i in 0..3) {
                            item(key = i) {
                                Card(Modifier.fillMaxSize()) {
                                    Text(text = "Card $i")
                                }
                            }
                        }
                    },
                )
            }
        },
    )
}
