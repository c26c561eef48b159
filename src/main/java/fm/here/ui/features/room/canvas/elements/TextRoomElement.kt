/*
 * Draws a text board element as a rounded, padded box with the element's text inside, flipped
 * horizontally when the element is mirrored. The background comes from the element or a fixed
 * fallback colour, and the text colour is chosen from that background's luminance so it contrasts
 * with it. A preview renders plain, rotated and mirrored variants side by side through
 * RoomElementPreview.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.base.data.degrees
import fm.here.core.data.BpSize
import fm.here.core.data.bp
import fm.here.core.features.board.data.BoardElement
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.ui.features.room.canvas.layout.RoomElementPreview

/**
 * Used only when the element carries no background colour of its own.
 */
private val MissingTextRoomElementBackgroundColor = Color(0xBB333333)

@Composable
fun TextElementScope.TextElementContent(element: BoardElement.Text, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(10.dp)

    // The resolved colour feeds both the box fill and the text colour choice below, so the two
    // stay consistent even when the element's colour is null.
    val backgroundColor = element.backgroundColor ?: MissingTextRoomElementBackgroundColor

    // The flip comes before background and padding, so the whole box is mirrored, including the
    // text drawn inside it. Padding follows background, so the fill also covers the 14dp inset.
    Box(
        modifier = modifier
            // Mirrored elements are flipped horizontally
            .let { if (element.isMirrored) it.scale(-1f, 1f) else it }
            .background(backgroundColor, shape)
            .padding(14.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Text colour is black when luminance is above 0.5 and white otherwise. White (luminance
        // 1.0) gets black text, and black (0.0) gets white text. A value of exactly 0.5 gets white
        // text.
        Text(
            text = element.rawContent,
            fontSize = 14.sp,
            fontWeight = FontWeight.W500,
            color = if (backgroundColor.luminance() > 0.5f) ColorPalette.black else ColorPalette.white,
            lineHeight = 17.sp,
        )
    }
}

@Preview
@Composable
fun TextRoomElementPreview() {
    // The preview uses a fixed 100×100 bp element, so every variant renders at the same size.
    val element = BoardElement.Text.EMPTY.copy(size = BpSize(100.bp, 100.bp), rawContent = "Text element")
    PreviewSurface(
        padding = 16.dp
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("normal:")
                RoomElementPreview(element)
                Text("75º:")
                RoomElementPreview(element.copy(rotation = 75.degrees))
            }
            // The mirrored variants set their own background, so the fallback colour only appears
            // in the left column.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("mirrored:")
                RoomElementPreview(
                    element.copy(
                        isMirrored = true,
                        backgroundColor = ColorPalette.hereYellow,
                        rawContent = "Yellow element"
                    )
                )
                Text("75º:")
                RoomElementPreview(
                    element.copy(
                        rotation = 75.degrees,
                        isMirrored = true,
                        backgroundColor = ColorPalette.hereYellow,
                        rawContent = "Yellow element"
                    )
                )
            }
        }
    }
}
