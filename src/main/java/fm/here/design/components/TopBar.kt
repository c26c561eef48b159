/*
 * Builds a fixed-height top app bar from three composable overloads that feed into one another.
 * The string-and-callback overload turns a nullable title into Text and a nullable back callback
 * into an arrow IconButton, then hands them to the slot overload. The slot overload lays out a
 * leading icon slot or spacer, a weighted title area styled with TitleTextStyle, and a trailing
 * actions row. The innermost overload wraps any row content in a Surface and a padded Row of
 * TopBarHeight.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.design.theme.Icons
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.ProvideTextStyle

val TopBarHeight = 56.dp

private val TitleTextStyle = TextStyle(
    fontSize = 18.sp,
    fontWeight = FontWeight.Black,
)

private val AppBarHorizontalPadding = 4.dp
val TopBarContentPadding = PaddingValues(start = AppBarHorizontalPadding, end = AppBarHorizontalPadding)

// Insets are reduced by the container's horizontal padding so the title lands on the intended offset.
private val TitleInsetWithoutIcon: Modifier = Modifier.width(16.dp - AppBarHorizontalPadding)
/**
 * With the 4dp start padding added back, this 68dp slot starts the title 72dp from the bar's edge,
 * and fillMaxHeight lets the icon centre across the full 56dp row.
 */
private val TitleIconModifier: Modifier = Modifier.fillMaxHeight().width(72.dp - AppBarHorizontalPadding)

@Composable
fun TopBar(
    title: String?,
    onBackClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // A null title leaves the title slot empty while it still takes the remaining width, and a
    // null onBackClick yields a null navigationIcon, so the spacer branch is used instead of the
    // arrow.
    TopBar(
        title = { title?.let { Text(it) } },
        modifier = modifier,
        navigationIcon = onBackClick?.let {
            { IconButton(onClick = it) { Icon(Icons.arrowBack, contentDescription = "Back") } }
        },
        actions = actions,
    )
}

@Composable
fun TopBar(
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    navigationIcon: (@Composable () -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    backgroundColor: Color = Color.Transparent,
    contentColor: Color = LocalContentColor.current,
    elevation: Dp = 0.dp,
) {
    TopBar(
        modifier = modifier,
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        elevation = elevation,
        contentPadding = TopBarContentPadding,
    ) {
        // Without an icon the title starts at 4dp padding plus a 12dp spacer, which is 16dp; with
        // an icon it starts at 72dp.
        if (navigationIcon == null) {
            Spacer(modifier = TitleInsetWithoutIcon)
        } else {
            Row(modifier = TitleIconModifier, verticalAlignment = Alignment.CenterVertically) {
                navigationIcon()
            }
        }

        // weight(1f) gives the title all the width left after the leading slot and the actions,
        // which pushes the actions to the end even though the outer row uses Arrangement.Start.
        Row(
            modifier = Modifier.fillMaxHeight().weight(1f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ProvideTextStyle(value = TitleTextStyle) {
                title()
            }
        }

        Row(
            modifier = Modifier.fillMaxHeight(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            actions()
        }
    }
}

@Composable
fun TopBar(
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.Transparent,
    contentColor: Color = LocalContentColor.current,
    elevation: Dp = 0.dp,
    contentPadding: PaddingValues = TopBarContentPadding,
    shape: Shape = RectangleShape,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    content: @Composable RowScope.() -> Unit
) {
    // The caller's modifier goes on the Surface, so outside sizing wraps both the colour and
    // elevation and the padded row.
    Surface(
        color = backgroundColor,
        contentColor = contentColor,
        modifier = modifier,
        shape = shape,
        elevation = elevation,
    ) {
        // Padding is applied before height, so the 56dp height is measured inside the padding; any
        // vertical contentPadding adds to the total height rather than shrinking the row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(contentPadding)
                .height(TopBarHeight),
            horizontalArrangement = horizontalArrangement,
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
    }
}

@Composable
@Preview
private fun TopBarPreview() {
    PreviewSurface {
        TopBar(
            title = "Left",
            onBackClick = null,
        )
    }
}

@Composable
@Preview
private fun TopBarPreview_Back() {
    // Passing an empty lambda rather than null is enough to take the arrow-icon branch.
    PreviewSurface {
        TopBar(
            title = "Left",
            onBackClick = {},
        )
    }
}
