/*
 * Draws a color picker from a ColorPicker.State: a 12-by-12 swatch grid built once from a fixed
 * hue table, a confirm box showing the selection, and a palette of the state's default colors.
 * ColorPickerUi passes the state to ColorPickerContent, which puts ColorGrid above a row holding
 * the confirm box and DefaultColorsPalette. Taps and drags change nothing locally: they send
 * SelectColor or OnConfirmSelection through the state's send, and the outline and confirm box
 * follow whatever selectedColor the next state carries.
 */
package fm.here.ui.features.colorpicker

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.slack.circuit.runtime.ui.Ui
import fm.here.design.components.Icon
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.simpleBorder
import fm.here.ui.features.colorpicker.ColorPicker.Event.OnConfirmSelection
import fm.here.ui.features.colorpicker.ColorPicker.Event.SelectColor
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlinx.collections.immutable.PersistentList

object ColorPickerUi : Ui<ColorPicker.State> {

    @Composable
    override fun Content(state: ColorPicker.State, modifier: Modifier) {
        ColorPickerContent(state, modifier)
    }

}

/**
 * Lightness bounds for the hue rows, so no hue row reaches pure black or pure white.
 */
private const val LightnessMax = 0.84f
private const val LightnessMin = 0.2f

private val ContentPadding = 16.dp
/**
 * Half of ContentPadding, 8.dp, used both as the palette's top offset and as the padding around
 * each default swatch.
 */
private val DefaultColorsPadding = ContentPadding / 2

/**
 * Hue angles in degrees for Color.hsl, in column order from left to right; the list length sets
 * the column count and, through LightnessCount, the row count.
 */
private val Hues = intArrayOf(
    195,
    220,
    253,
    284,
    338,
    4,
    18,
    35,
    43,
    57,
    65,
    91,
)

/**
 * One row per hue slot minus the gray row, so 12 hues give 11 lightness rows plus 1 gray, a square
 * 12-by-12 grid.
 */
private val LightnessCount = Hues.size - 1
/**
 * Spreads the rows evenly across the bounds: (0.84 - 0.2) / (11 - 1) = 0.064, giving 0.2, 0.264,
 * up to 0.84; it needs at least two lightness rows.
 */
private val LightnessStep = (LightnessMax - LightnessMin) / (LightnessCount - 1)

// One column per hue: a grayscale swatch on top, followed by the hue in increasing lightness.
internal val ColorsByHue = Hues.mapIndexed { i, hue ->
    buildList {
        // Gray darkens from left to right: column 0 gets lightness 1 and column 11 gets 1 - 11/12,
        // about 0.083, so it never reaches 0.
        add(Color.hsl(0f, 0f, 1f - (i.toFloat() / Hues.size)))
        repeat(LightnessCount) {
            // it runs from 0 to LightnessCount - 1, so the last row, it = 10, gets 0.064 * 10 +
            // 0.2 = 0.84.
            add(Color.hsl(hue.toFloat(), 1f, LightnessStep * it + LightnessMin))
        }
    }
}

@Composable
internal fun ColorPickerContent(
    state: ColorPicker.State,
    modifier: Modifier = Modifier,
) = with(state) {
    Column(
        modifier = modifier
            .background(ColorPalette.white)
            .consumeContentPadding()
            .height(500.dp)
            .padding(ContentPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Inside the fixed 500.dp column, weight(1f) gives the grid whatever height the bottom row
        // leaves.
        ColorGrid(
            state = state,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .clip(RoundedCornerShape(8.dp)),
        )

        Row(verticalAlignment = Alignment.Top) {
            // Confirm box filled with the current selection; a tap sends OnConfirmSelection and
            // leaves the outcome to the state's owner.
            Box(
                modifier = Modifier
                    .padding(top = ContentPadding)
                    .size(78.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(selectedColor)
                    .clickable { send(OnConfirmSelection) }
            ) {
                Icon(
                    painter = Icons.confirm,
                    contentDescription = null,
                    modifier = Modifier
                        .size(40.dp)
                        .align(Alignment.Center),
                    tint = if (selectedColor.luminance() > 0.5f) {
                        ColorPalette.black
                    } else {
                        ColorPalette.white
                    }
                )
            }

            Spacer(Modifier.weight(1f))

            // Palette taps send the same SelectColor event as grid taps, so both update
            // selectedColor alike.
            DefaultColorsPalette(
                colors = defaultColors,
                modifier = Modifier.padding(top = DefaultColorsPadding),
                onColorClick = { color -> send(SelectColor(color)) },
            )
        }
    }
}

@Composable
private fun ColorGrid(
    state: ColorPicker.State,
    modifier: Modifier = Modifier,
) = with(state) {
    Row(
        modifier = modifier.pointerInput(Unit) {
            detectDragGestures { change, amount ->
                val x = change.position.x * ColorsByHue.size
                val columnIndex = floor(x / size.width).roundToInt()
                // Drags past the left or right edge give an index below 0 or of 12 and above;
                // getOrNull makes those null and the event is skipped.
                val column = ColorsByHue.getOrNull(columnIndex) ?: return@detectDragGestures

                // Same mapping vertically, using the chosen column's length.
                val y = change.position.y * column.size
                val rowIndex = floor(y / size.height).roundToInt()
                val color = column.getOrNull(rowIndex) ?: return@detectDragGestures

                // Every drag move over a swatch sends SelectColor, including repeated moves within
                // the same swatch.
                send(SelectColor(color))
            }
        },
    ) {
        ColorsByHue.forEach { hue ->
            Column(Modifier.fillMaxHeight().weight(1f)) {
                hue.forEach { color ->
                    key(color) {
                        // Uses Color equality, so a grid swatch is outlined even when an equal
                        // color was picked from the default palette.
                        val isSelectedColor = selectedColor == color
                        val baseModifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .background(color)
                        Box(
                            modifier = baseModifier
                                .then(
                                    if (isSelectedColor) {
                                        Modifier.simpleBorder(ColorPalette.white, RectangleShape, 2.dp)
                                    } else {
                                        Modifier
                                    }
                                )
                                .clickable { send(SelectColor(color)) }
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun DefaultColorsPalette(
    colors: PersistentList<Color>,
    modifier: Modifier = Modifier,
    onColorClick: (Color) -> Unit,
) {
    Column(modifier = modifier) {
        // Five circles per row: twelve colors give rows of 5, 5 and 2, and an empty list draws
        // nothing.
        colors.chunked(5).forEach { colorRow ->
            Row{
                colorRow.forEach { color ->
                    key(color) {
                        Box(
                            Modifier
                                .padding(DefaultColorsPadding)
                                .size(32.dp)
                                .clip(CircleShape)
                                .background(color)
                                .clickable { onColorClick(color) }
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun ColorPickerPreview() {
    PreviewSurface(modifier = Modifier.fillMaxSize()) {
        ColorPickerContent(
            state = ColorPicker.State.EMPTY.copy(
                selectedColor = Color.White,
            ),
            modifier = Modifier.fillMaxSize(),
        )
    }
}
