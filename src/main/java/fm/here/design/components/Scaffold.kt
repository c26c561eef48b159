package fm.here.design.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.consumeContentPadding
import fm.here.design.padding.provideContentPadding
import fm.here.design.padding.rememberMutablePaddingValues
import fm.here.design.padding.take
import fm.here.design.padding.union
import fm.here.design.theme.Colors
import fm.here.design.theme.LocalContentColor

/** Screen scaffold with a top bar, a banner, a bottom bar and content, drawn over a background. */
@Composable
public fun Scaffold(
    topBar: @Composable (contentPadding: PaddingValues) -> Unit,
    modifier: Modifier = Modifier,
    bannerState: BannerState = rememberBannerState(),
    bottomBar: @Composable (contentPadding: PaddingValues) -> Unit = {},
    background: Painter = DefaultGradientBackground,
    backgroundAlpha: Float = 1f,
    contentColor: Color = Colors.defaultContentColor,
    insets: WindowInsets = WindowInsets.safeDrawing,
    content: @Composable (contentPadding: PaddingValues) -> Unit,
) {
    CompositionLocalProvider(LocalContentColor provides contentColor) {
        ScaffoldLayout(
            insets,
            modifier = Modifier.background(background, backgroundAlpha).then(modifier),
            banner = {
                BannerHost(bannerState, contentPadding = it)
            },
            topBar = topBar,
            bottomBar = bottomBar,
            content = content,
        )
    }
}

/**
 * Lays out the content, the banner below the top bar, the top bar and the bottom bar, passing
 * each slot the padding it has to leave free.
 */
@Composable
public fun ScaffoldLayout(
    insets: WindowInsets,
    banner: @Composable (contentPadding: PaddingValues) -> Unit,
    topBar: @Composable (contentPadding: PaddingValues) -> Unit,
    bottomBar: @Composable (contentPadding: PaddingValues) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable (contentPadding: PaddingValues) -> Unit,
) {
    val padding = rememberMutablePaddingValues()
    SubcomposeLayout(
        modifier = modifier.provideContentPadding(insets)
            .consumeContentPadding(padding),
    ) { constraints ->
        // In order to allow the top bar and bottom bar to use the given modifier, we need to
        // compose both before we compose the content.  This means we have to do fancy footwork
        // with our constraints and content padding to make sure we pass accurate constraints and
        // give enough room for each composable to be placed.
        val barConstraints = constraints.copy(minWidth = constraints.maxWidth, minHeight = 0)

        val topBarPlaceables = subcompose(Slots.TopBar) {
            // The top bar takes only the top and horizontal sides of the padding, and the bottom
            // bar takes only the bottom and horizontal sides.
            topBar(padding.take(PaddingValuesSides.Top + PaddingValuesSides.Horizontal))
        }
            .map { it.measure(barConstraints) }
        // An empty slot gives height 0, which adds no padding.
        val topBarHeight = topBarPlaceables
            .maxOfOrNull { it.height } ?: 0
        val topBarPadding = PaddingValues(top = topBarHeight.toDp())

        val bannerPlaceables = subcompose(Slots.Banner) {
            // The banner also starts at y = 0, so this top padding equal to the top bar height is
            // what pushes its visible part below the top bar.
            banner(PaddingValues(top = topBarHeight.toDp()))
        }
            .map { it.measure(barConstraints) }
        val bannerHeight = bannerPlaceables
            .maxOfOrNull { it.height } ?: 0
        val bannerPadding = PaddingValues(top = bannerHeight.toDp())

        val bottomBarPlaceables = subcompose(Slots.BottomBar) {
            bottomBar(padding.take(PaddingValuesSides.Bottom + PaddingValuesSides.Horizontal))
        }
            .map { it.measure(barConstraints) }
        val bottomBarHeight = bottomBarPlaceables
            .maxOfOrNull { it.height } ?: 0
        val bottomBarPadding = PaddingValues(bottom = bottomBarHeight.toDp())

        // The content always fills the whole layout and sits under the bars; its padding, not its
        // size, tells it which areas they cover.
        val contentConstraints = Constraints.fixed(
            width = constraints.maxWidth,
            height = constraints.maxHeight,
        )
        val contentPaddingValues = padding
            .union(topBarPadding)
            .union(bottomBarPadding)
            .union(bannerPadding)
        val contentPlaceables = subcompose(Slots.Content) {
            content(contentPaddingValues)
        }.map { it.measure(contentConstraints) }

        layout(constraints.maxWidth, constraints.maxHeight) {
            // Placement order sets drawing order, so the banner draws over the content, the top
            // bar over the banner, and the bottom bar on top of everything.
            contentPlaceables.forEach { placeable -> placeable.place(0, 0) }
            bannerPlaceables.forEach { placeable -> placeable.place(0, 0) }
            topBarPlaceables.forEach { topBarPlaceable -> topBarPlaceable.place(0, 0) }
            bottomBarPlaceables.forEach { bottomBarPlaceable ->
                bottomBarPlaceable.place(
                    0,
                    Alignment.Bottom.align(bottomBarPlaceable.height, constraints.maxHeight),
                )
            }
        }
    }
}
