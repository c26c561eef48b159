/*
 * Draws a row of color swatches followed by an eyedropper button inside a SquishableRow. Each
 * swatch sends its own color to onColorSelected and appears selected when it equals selectedColor,
 * while the eyedropper only forwards onColorPickerClick.
 */
package fm.here.ui.features.room.overlay.tools

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.design.components.SquishableRow
import fm.here.design.components.SquishableRowScope
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.ui.features.room.overlay.ColorButton
import fm.here.ui.features.room.overlay.ToolButton
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf

@Composable
fun SquishableRowScope.DrawingOptions(
	selectedColor: Color,
	onColorSelected: (Color) -> Unit,
	onColorPickerClick: () -> Unit,
	colors: PersistentList<Color>,
) {
	// At most 10 swatches; the first three stay pinned to the start of the row
	colors.take(10).forEachIndexed { index, color ->
		key(color) {
			// Selection is plain Color equality, so with selectedColor Red only the Red swatch is
			// highlighted. Keying by color keeps each swatch's composition tied to its color when
			// the list reorders.
			ColorButton(
				color = color,
				selected = selectedColor == color,
				onClick = { onColorSelected(color) },
				modifier = if (index < 3) Modifier.stickToStart() else Modifier,
			)
		}
	}

	// The eyedropper is pinned to the end, so it stays reachable however many swatches precede it.
	ToolButton(
		icon = Icons.eyeDropper,
		contentDescription = null,
		onClick = onColorPickerClick,
		modifier = Modifier.stickToEnd(),
	)
}

@Preview
@Composable
fun DrawingOptionsPreview() {
	PreviewSurface(padding = 12.dp) {
		SquishableRow {
			// Four colors stay under the cap of ten: Red, Green and Blue are pinned to the start,
			// Yellow is not, and Red is selected.
			DrawingOptions(
				selectedColor = Color.Red,
				onColorSelected = {},
				onColorPickerClick = {},
				colors = persistentListOf(Color.Red, Color.Green, Color.Blue, Color.Yellow),
			)
		}
	}
}
