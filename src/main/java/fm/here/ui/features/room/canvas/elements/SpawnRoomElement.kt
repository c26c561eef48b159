/*
 * Draws a spawn board element as a dashed yellow ring on a Compose Canvas inset by 9dp, with a
 * preview showing the empty spawn. The dash effect and the draw lambda are remembered, so
 * recomposition reuses them instead of rebuilding them.
 */
package fm.here.ui.features.room.canvas.elements

import fm.here.ui.features.room.canvas.layout.RoomElementPreview
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.core.features.board.data.BoardElement
import fm.here.design.theme.PreviewSurface

@Composable
fun SpawnElementScope.SpawnElementContent(element: BoardElement.Spawn, modifier: Modifier = Modifier) {
  val density = LocalDensity.current
  // Dash intervals are converted from dp using the density read at first composition: 4dp on and
  // 2dp off with phase 0, so at density 2 that gives an 8px dash and a 4px gap.
  val pathEffect = remember {
    PathEffect.dashPathEffect(
      with(density) { floatArrayOf(4.dp.toPx(), 2.dp.toPx()) },
      0f
    )
  }
  val drawScope: DrawScope.() -> Unit = remember(pathEffect) {
    {
      // With no size or offset given, the arc fills the canvas area left after padding, and
      // starting at -90 degrees begins the dash pattern at the top.
      drawArc(
        color = Color.Yellow,
        startAngle = -90f,
        sweepAngle = 359.9f, // full circle (avoid exact 360f!)
        useCenter = false,
        style = Stroke(
          width = 2.dp.toPx(),
          cap = StrokeCap.Butt,
          pathEffect = pathEffect
        )
      )
    }
  }

  Canvas(
    modifier = modifier.padding(9.dp),
    onDraw = drawScope
  )
}

// region Previews

@Preview(showBackground = true)
@Composable
fun SpawnRoomElementPreview() = PreviewSurface( content = {
  RoomElementPreview(BoardElement.Spawn.EMPTY)
})
// endregion
