/*
 * Provides a purple button with a white Remix label that forwards clicks to the caller, plus a
 * preview. The caller's modifier comes first, then sizeIn sets only minimums, so the button can
 * grow but never shrinks below 48 by 40 dp.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.foundation.layout.sizeIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.design.components.Button
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface

@Composable
fun RemixButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Button(
        onClick = onClick,
        modifier = modifier.sizeIn(minWidth = 48.dp, minHeight = 40.dp),
        contentColor = ColorPalette.white,
        color = ColorPalette.herePurple,
    ) {
        Text(text = "Remix")
    }
}

@Preview
@Composable
private fun RemixButton() {
    PreviewSurface {
        // This call passes onClick, so it resolves to the public RemixButton rather than to this
        // parameterless preview of the same name.
        RemixButton(
            onClick = {},
        )
    }
}
