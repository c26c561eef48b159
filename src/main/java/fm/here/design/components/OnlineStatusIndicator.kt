/*
 * Draws a round status badge on a Canvas clipped to a circle: a white background, then, inset by
 * an eighth of the smaller side, a coloured disc chosen by status, with a white dot for Offline
 * and an offset white disc for Idle. The caller must give it a non-zero size; the preview shows
 * each status at three sizes.
 */
package fm.here.design.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.inset
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface

@Composable
fun OnlineStatusIndicator(
    onlineStatus: OnlineStatus,
    modifier: Modifier = Modifier,
) {
    val modifierWithShape = modifier.clip(CircleShape)
    Canvas(modifier = modifierWithShape) {
        // Throws IllegalStateException when the canvas has no area, for example when no size
        // modifier was given.
        check(size.minDimension > 0) { "OnlineStatusIndicator must have a size modifier" }
        drawRect(ColorPalette.white)

        // For a 30 dp badge the padding is 3.75 dp on each side, leaving a 22.5 dp coloured disc
        // inside a white ring.
        val padding = size.minDimension / 8f
        inset(padding) {
            when (onlineStatus) {
                OnlineStatus.Online -> {
                    drawCircle(ColorPalette.hereEmerald)
                }
                OnlineStatus.Offline -> {
                    drawCircle(ColorPalette.faintPurple)
                    // Inside the inset, size is the reduced area, so on a 30 dp badge the white
                    // dot's radius is 0.2 × 22.5 = 4.5 dp.
                    val innerSize = size.minDimension * .2f
                    drawCircle(ColorPalette.white, innerSize)
                }
                OnlineStatus.Idle -> {
                    drawCircle(ColorPalette.hereOrange2)
                    // On a 30 dp badge this radius is 0.3 × 22.5 = 6.75 dp, and the center moves
                    // up and left by the same amount.
                    val innerSize = size.minDimension * .3f

                    // White circle shifted to the top-left, leaving a crescent:
                    drawCircle(ColorPalette.white, radius = innerSize, center = center - Offset(innerSize, innerSize))
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun OnlineStatusIndicatorPreview() {
    // Each row shows one status at 30, 20 and 10 dp to check that the proportions scale.
    PreviewSurface(padding = 8.dp) {
        Column {
            Row {
                OnlineStatusIndicator(onlineStatus = OnlineStatus.Online, Modifier.size(30.dp))
                OnlineStatusIndicator(onlineStatus = OnlineStatus.Online, Modifier.size(20.dp))
                OnlineStatusIndicator(onlineStatus = OnlineStatus.Online, Modifier.size(10.dp))
            }
            Row {
                OnlineStatusIndicator(onlineStatus = OnlineStatus.Idle, Modifier.size(30.dp))
                OnlineStatusIndicator(onlineStatus = OnlineStatus.Idle, Modifier.size(20.dp))
                OnlineStatusIndicator(onlineStatus = OnlineStatus.Idle, Modifier.size(10.dp))
            }
            Row {
                OnlineStatusIndicator(onlineStatus = OnlineStatus.Offline, Modifier.size(30.dp))
                OnlineStatusIndicator(onlineStatus = OnlineStatus.Offline, Modifier.size(20.dp))
                OnlineStatusIndicator(onlineStatus = OnlineStatus.Offline, Modifier.size(10.dp))
            }
        }
    }
}
