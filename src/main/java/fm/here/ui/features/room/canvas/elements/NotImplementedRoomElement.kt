/*
 * Draws a placeholder for a board element as a rounded magenta box with a centered label from the
 * room_web_only string resource. A preview renders it for an empty unknown element. Corner,
 * padding and font size are all given in px units.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.core.features.board.data.BoardElement
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R
import fm.here.ui.features.room.canvas.px

@Composable
internal fun NotImplementedElementContent(
    element: BoardElement,
    modifier: Modifier = Modifier,
) {
    // Density is needed to turn the px values below into Dp for padding and Sp for the font.
    val density = LocalDensity.current

    // The scale goes on the incoming modifier before background and padding, so the whole box,
    // label included, is flipped. With scaleX -1 and scaleY 1 it mirrors left to right around its
    // center and keeps its height.
    val computedModifier = if (element.isMirrored) {
        modifier.scale(scaleX = -1f, scaleY = 1f)
    } else {
        modifier
    }

    // px gives pixels, which toDp and toSp turn back into the density's units, so the corner,
    // padding and font follow the same px scaling.
    Box(
        modifier = computedModifier
            .background(ColorPalette.hereMagenta, RoundedCornerShape(10.px))
            .padding(with(density) { 15.px.toDp() }),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(id = R.string.room_web_only),
            fontSize = with(density) { 16.px.toSp() },
        )
    }
}

@Preview(name = "Not Implemented Label")
@Composable
fun NotImplementedRoomElementPreview() {
    PreviewSurface(
        padding = 16.dp,
    ) {
        // The content reads only isMirrored from the element, so any element value can drive the
        // preview.
        NotImplementedElementContent(
            element = BoardElement.Unknown.EMPTY
        )
    }
}
