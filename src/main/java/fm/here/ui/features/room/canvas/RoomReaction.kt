/*
 * Defines the animated values of a room reaction and a composable that runs its animation once,
 * then draws its painter scaled about the centre at its alpha.
 */
package fm.here.ui.features.room.canvas

import fm.here.base.data.Angle
import androidx.compose.foundation.Canvas
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.core.data.BpOffset
import fm.here.core.data.bp
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Icons

/**
 * The composable here reads only reaction, scale and alpha while animate runs.
 */
interface RoomReaction {
  val id: String
  val offset: BpOffset
  val reaction: Painter
  val rotation: Angle
  val scale: Float
  val alpha: Float
  val translate: BpOffset
  suspend fun animate()
}

/**
 * Draws the reaction painter, scaled and faded according to [reactionState].
 *
 * @param reactionState the animation state of the reaction being drawn
 * @param onRemove called once the reaction animation has finished
 */
@Composable
fun RoomReaction(
    reactionState: RoomReaction,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on the state object, so a new state restarts the animation; onRemove runs only after
    // animate returns, not if the effect is cancelled first.
    LaunchedEffect(reactionState) {
        reactionState.animate()
        onRemove()
    }

    Canvas(modifier) {
        withTransform({
            // Equal factors keep proportions; 0.5 draws a 32 by 32 area's image at 16 by 16 in the
            // middle.
            scale(
                reactionState.scale,
                reactionState.scale,
                pivot = center
            )
        }) {
            with(reactionState.reaction) {
                draw(size, reactionState.alpha)
            }
        }
    }
}

@Preview(widthDp = 32, heightDp = 32)
@Composable
private fun RoomReactionPreview() {
    PreviewSurface(padding = 16.dp) {
        RoomReaction(
            RoomReactionState(
                "id",
                Icons.addReaction,
                BpOffset(2.bp, 2.bp)
            ),
            {},
        )
    }
}
