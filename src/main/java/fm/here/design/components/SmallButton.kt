package fm.here.design.components

import androidx.compose.foundation.layout.sizeIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface

/**
 * A small button showing a line of text.
 *
 * @param text The text shown inside the button.
 * @param onClick The callback invoked on click.
 * @param modifier The modifier for external customisation.
 * @param color The color of the button.
 * @param contentColor The color of the content inside the button.
 * @param enabled Should the button be enabled.
 */
@Composable
fun SmallButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = ColorPalette.white,
    contentColor: Color = ColorPalette.darkPurple,
    enabled: Boolean = true,
) {
    // sizeIn comes after the caller's modifier, so a fixed caller size still bounds it; otherwise
    // the button is at least 48 dp wide and 40 dp tall.
    Button(
        enabled = enabled,
        onClick = onClick,
        modifier = modifier.sizeIn(minWidth = 48.dp, minHeight = 40.dp),
        color = color,
    ) {
        // contentColor reaches only this text; Button receives color alone.
        Text(
            text = text,
            color = contentColor,
            fontSize = 12.sp,
            lineHeight = 20.sp,
        )
    }
}

@Preview
@Composable
fun SmallButtonPreview() {
    // Gives the preview 8 dp of surface around the button.
    PreviewSurface(padding = 8.dp) {
        SmallButton(
            text = "Button",
            onClick = {},
        )
    }
}
