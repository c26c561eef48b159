/*
 * Draws an image board element on a room canvas and, when remixing is available, an overlay button
 * for it. The image fills the element's box, is flipped horizontally when the element is mirrored,
 * and shows a red text badge on load failure only while the scope's showUnknownItems flag is set.
 * The remix button fades in at the top center while the element is highlighted in the scope's
 * selection, turned by the element's rotation. The preview lays out a 100 by 100 element in four
 * cases: plain, rotated 75 degrees, mirrored, and both.
 */
package fm.here.ui.features.room.canvas.elements

import fm.here.design.components.profile.UserSummary
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.base.data.degrees
import fm.here.core.data.BpSize
import fm.here.core.data.bp
import fm.here.core.data.withoutImageProxy
import fm.here.core.features.board.data.BoardElement
import fm.here.design.components.AnimatedOnTopLayer
import fm.here.design.components.Text
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.painter.rememberTextPainter
import fm.here.design.painter.withBackground
import fm.here.design.painter.withPadding
import fm.here.design.painter.withWrapContentSize
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R
import fm.here.ui.features.room.canvas.layout.RoomElementPreview
import fm.here.uicore.data.toDesign

/**
 * Reads showUnknownItems, remixElement and selection from the ImageElementScope receiver, so the
 * same element draws differently depending on the scope it is called in.
 */
@Composable
internal fun ImageElementScope.ImageElementContent(
    element: BoardElement.Image,
    modifier: Modifier = Modifier
) {
    // The image uses matchParentSize, so it takes the box's size from the modifier and does not
    // size the box itself.
    Box(modifier) {
        // A null url gives a null source, and the image proxy is removed from the url before the
        // conversion. FillBounds stretches the picture to the box and ignores its aspect ratio.
        // The placeholder is remembered, so one painter is kept across recompositions.
        Image(
            source = element.url?.withoutImageProxy()?.toDesign(MediaSource.AssetType.RoomAsset),
            contentDescription = null,
            placeholder = remember { ColorPainter(ColorPalette.faintWhite) },
            error = if (showUnknownItems) rememberUnknownImagePainter() else null,
            contentScale = ContentScale.FillBounds,
            modifier = Modifier
                .matchParentSize()
                .let {
                    // Mirror horizontally
                    if (element.isMirrored) it.scale(-1f, 1f) else it
                }
        )

        if (remixElement != null) {
            // derivedStateOf makes a recomposition happen only when this element's highlighted
            // value flips, not on every change to the selection.
            val showControls by remember { derivedStateOf { selection.isHighlighted(element.id) } }
            AnimatedOnTopLayer(
                visible = showControls,
                modifier = Modifier.align(Alignment.TopCenter)
            ) {
                // visible = { it } passes the layer's visibility state straight through, so the
                // button fades with it.
                this.AnimatedVisibility(
                    visible = { it },
                    enter = fadeIn(),
                    exit = fadeOut(),
                    modifier = Modifier.rotate(element.rotation.degrees)
                ) {
                    // Passes only the element id back through the scope's remix callback.
                    RemixButton(onClick = { remixElement(element.id) })
                }
            }
        }
    }
}

/**
 * Builds a painter of the failure string in white 16 sp text, then adds 16 dp padding, wraps it to
 * its content size and puts it on a red background, in that order.
 */
@Composable
private fun rememberUnknownImagePainter(): Painter {
    return rememberTextPainter(
        stringResource(R.string.room_image_failed),
        TextStyle(color = ColorPalette.white, fontSize = 16.sp)
    )
        .withPadding(16.dp)
        .withWrapContentSize()
        .withBackground(ColorPalette.hereRed)
}

@Preview(showBackground = true)
@Composable
fun ImageRoomElementPreview() {
    // Copies the empty image with a 100 by 100 bp size so each preview has an area to draw.
    val element = BoardElement.Image.EMPTY.copy(size = BpSize(100.bp, 100.bp))
    PreviewSurface(padding = 16.dp) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            Column {
                Text("normal:")
                RoomElementPreview(element)
                // Labels the copy rotated by 75 degrees.
                Text("75\u00ba:")
                RoomElementPreview(
                    element.copy(rotation = 75.degrees)
                )
            }
            Column {
                Text("mirrored:")
                RoomElementPreview(
                    element.copy(isMirrored = true)
                )
                Text("75\u00ba:")
                RoomElementPreview(
                    element.copy(rotation = 75.degrees, isMirrored = true)
                )
            }
        }
    }
}
