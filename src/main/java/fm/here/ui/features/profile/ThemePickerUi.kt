/*
 * Draws the theme picker sheet from the presenter's State. It shows a title, then a scrolling
 * adaptive grid of theme tiles, with a spinner over it while options are still null. Each tile is
 * a miniature mock-up drawn in that theme's own colors. A tile gets a purple border when it
 * matches selectedId and a spinner when it matches selectingId. Tapping a tile sends
 * OptionSelected back through the state. Insets collected by consumeContentPadding are split
 * between the column and the grid, with the top applied to the column and the sides and bottom
 * applied to the grid.
 */
package fm.here.ui.features.profile

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.features.profile.data.ProfileThemeOption
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Text
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.consumeContentPadding
import fm.here.design.padding.plus
import fm.here.design.padding.rememberMutablePaddingValues
import fm.here.design.padding.take
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.LightTheme
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.ui.features.profile.ThemePicker.State
import fm.here.uicore.data.toCompose

internal object ThemePickerUi : Ui<State> {

    @Composable
    override fun Content(state: State, modifier: Modifier) =
        ThemePickerContent(
            state = state,
            modifier = modifier,
        )
}

/**
 * One shape is shared by the shadow, border, background and clip so that all of them follow the
 * same 20dp corners.
 */
private val OptionItemShape = RoundedCornerShape(20.dp)

@Composable
private fun ThemePickerContent(state: ThemePicker.State, modifier: Modifier = Modifier) {
    // Collects the content padding passed in from outside. Only its top side is applied to the
    // column, while the sides and bottom go into the grid's contentPadding, so those insets scroll
    // with the grid's items.
    val contentPadding = rememberMutablePaddingValues()
    LightTheme {
        // The sheet is always drawn in LightTheme on white and is capped at 360dp tall, and
        // anything beyond that scrolls inside the grid.
        Column(
            modifier = modifier
                .background(ColorPalette.white)
                .consumeContentPadding(contentPadding)
                .padding(contentPadding.take(PaddingValuesSides.Top))
                .heightIn(max = 360.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Change Profile Theme",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                fontSize = 16.sp,
                fontWeight = FontWeight.W700,
            )
            // The minimum height of 200dp leaves room for the centered spinner while the grid is
            // still empty. The Box also stacks the spinner over the grid.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 200.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Adaptive columns fit as many cells of at least 96dp as possible. For example, a
                // width of 360dp minus 32dp of side padding leaves 328dp. That gives (328 + 8) /
                // (96 + 8) = 3 columns, each (328 - 16) / 3 = 104dp wide.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(minSize = 96.dp),
                    modifier = Modifier
                        .fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 16.dp)
                        .plus(contentPadding.take(PaddingValuesSides.Horizontal + PaddingValuesSides.Bottom)),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(
                        space = 8.dp,
                        alignment = Alignment.CenterHorizontally
                    ),
                ) {
                    // Null options render an empty grid. Selected and in-progress states are both
                    // found by comparing ids, so at most the options whose ids match get the
                    // border or the spinner.
                    val options = state.options.orEmpty()
                    items(options) { option ->
                        ThemeOptionItem(
                            option = option,
                            selected = option.id == state.selectedId,
                            inProgress = option.id == state.selectingId,
                            onClick = { state.send(ThemePicker.Event.OptionSelected(option)) },
                        )
                    }
                }

                // Shown while the options are still loading
                androidx.compose.animation.AnimatedVisibility(
                    state.options == null,
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                    CircularProgressIndicator()
                }
            }
        }
    }
}

/**
 * Draws one theme tile. Two bars in the primary foreground color sit on the primary background,
 * the second at half width. Below them is a secondary-background pill with a secondary-foreground
 * bar inside. An optional spinner sits centered on top, and the theme name goes underneath.
 */
@Composable
private fun ThemeOptionItem(
    option: ProfileThemeOption,
    selected: Boolean,
    inProgress: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        Box(contentAlignment = Alignment.Center) {
            // Modifier order matters here. Clip comes before clickable so the ripple stays inside
            // the rounded corners. Padding comes last so the whole tile, including its 24dp inset,
            // is clickable.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(
                        elevation = 2.dp,
                        shape = OptionItemShape,
                    )
                    .let {
                        // The border does not change layout size, so selected and unselected tiles
                        // stay the same size.
                        if (selected) {
                            it.border(
                                width = 4.dp,
                                color = ColorPalette.herePurple,
                                shape = OptionItemShape
                            )
                        } else {
                            it
                        }
                    }
                    .background(
                        brush = option.colors.primaryBackground.toCompose(),
                        shape = OptionItemShape,
                    )
                    .clip(OptionItemShape)
                    .clickable(onClick = onClick)
                    .padding(horizontal = 24.dp, vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Spacer(Modifier.size(8.dp))
                // Full-width bar in the primary foreground color.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(8.dp)
                        .background(option.colors.primaryForeground, shape = Shapes.pill),
                )
                Spacer(Modifier.size(8.dp))
                // Half-width bar in the same color.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(fraction = 0.5f)
                        .height(8.dp)
                        .background(option.colors.primaryForeground, shape = Shapes.pill),
                )
                Spacer(Modifier.size(24.dp))
                // The 16dp padding makes the pill taller than the 8dp bar it holds.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(option.colors.secondaryBackground, shape = Shapes.pill)
                        .padding(16.dp),
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(8.dp)
                            .background(option.colors.secondaryForeground, shape = Shapes.pill),
                    )
                }
            }
            // The spinner is centered over the tile by the enclosing Box and drawn in the theme's
            // primary foreground color.
            if (inProgress) {
                CircularProgressIndicator(
                    modifier = Modifier.size(32.dp),
                    color = option.colors.primaryForeground,
                )
            }
        }
        // Names longer than one line are cut to a single line so tiles in a row stay aligned.
        Text(
            text = option.name,
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            fontSize = 14.sp,
            fontWeight = FontWeight.W700,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}

@Preview
@Composable
private fun ThemeOptionItemPreview() {
    PreviewSurface(padding = 16.dp) {
        // Shows a selected tile so the purple border is visible in the preview.
        ThemeOptionItem(option = ProfileThemeOption.EMPTY.copy(name = "Theme"), selected = true, inProgress = false, onClick = {})
    }
}

@Preview
@Composable
fun ThemePickerContentPreview() {
    PreviewSurface {
        // Previews the whole sheet using the EMPTY state.
        ThemePickerContent(ThemePicker.State.EMPTY)
    }
}
