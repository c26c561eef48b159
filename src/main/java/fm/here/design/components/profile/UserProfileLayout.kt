/*
 * Lays out a profile header with SubcomposeLayout by measuring the top bar, avatar, background and
 * content in that order, because the background height needs the top bar and avatar sizes and the
 * content constraints need the background height. The background sits at the top, the content
 * below it, and the avatar is centred on the background's bottom edge with part of it hanging
 * below. The top bar is placed last, so it draws over the other three.
 */
package fm.here.design.components.profile

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

@Composable
fun UserProfileLayout(
    avatar: @Composable () -> Unit,
    background: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
    topBar: (@Composable () -> Unit) = {},
    content: @Composable (PaddingValues) -> Unit
) {
    SubcomposeLayout(
        modifier = modifier,
    ) { constraints ->

        val topBar = subcompose("topBar", topBar).map {
            // Min height is dropped to 0 so the top bar may be shorter than a bounded minimum.
            it.measure(constraints.copy(minHeight = 0))
        }
        val topBarHeight = topBar.maxOfOrNull { it.height } ?: 0

        val avatar = subcompose("avatar", avatar).map {
            it.measure(constraints.copy(minWidth = 0, minHeight = 0))
        }
        val avatarSize = avatar.fold(IntSize.Zero) { s, p ->
            IntSize(maxOf(s.width, p.width), maxOf(s.height, p.height))
        }
        // The avatar hangs a quarter of its height below the background.
        val avatarHeight = avatarSize.height / 4
        // This is negative when the top bar is shorter than a quarter of the avatar.
        val avatarTopPartPadding = topBarHeight - avatarHeight


        // For example, a 24px top padding, 96px avatar and 56px top bar give 24 + 96 + (56 - 24) =
        // 152; with no top bar the result is 120.
        val backgroundHeight =
            contentPadding.calculateTopPadding().roundToPx() + avatarSize.height + if (topBarHeight != 0) avatarTopPartPadding else 0
        val background = subcompose("background", background).map {
            it.measure(Constraints.fixed(constraints.maxWidth, backgroundHeight))
        }


        // The content's top padding equals the avatar's overhang, so the content starts below the
        // avatar.
        val contentsPadding = PaddingValues(
            start = contentPadding.calculateStartPadding(layoutDirection),
            end = contentPadding.calculateEndPadding(layoutDirection),
            bottom = contentPadding.calculateBottomPadding(),
            top = avatarHeight.toDp()
        )
        val content = subcompose("content") { content(contentsPadding) }.map {
            // With a bounded height, both bounds shrink by the background height, clamped at 0;
            // when unbounded, only the minimum shrinks.
            if (constraints.hasBoundedHeight)
                it.measure(
                    constraints.copy(
                        minHeight = maxOf(constraints.minHeight - backgroundHeight, 0),
                        maxHeight = maxOf(constraints.maxHeight - backgroundHeight, 0)
                    )
                )
            else
                it.measure(constraints.copy(minHeight = maxOf(constraints.minHeight - backgroundHeight, 0)))
        }
        val height = backgroundHeight + (content.maxOfOrNull { it.height } ?: 0)
        val width = constraints.maxWidth

        layout(width, height) {
            background.forEach { it.placeRelative(0, 0) }
            content.forEach {
                it.placeRelative(0, backgroundHeight)
            }
            // `align` already handles layout direction, so the avatar uses `place` rather than
            // `placeRelative`.
            val avatarOffset = Alignment.BottomCenter.align(
                size = avatarSize,
                space = IntSize(width, backgroundHeight),
                layoutDirection = layoutDirection
            ) + IntOffset(0, avatarHeight)
            avatar.forEach { it.place(avatarOffset) }
            // The top bar is offset down by the top content padding.
            topBar.forEach {
                it.placeRelative(
                    0,
                    contentPadding.calculateTopPadding().roundToPx()
                )
            }


        }
    }
}
