/*
 * Exposes the particle effect as a Modifier extension and previews it. The extension appends an
 * element holding the spawner. The preview draws a bordered box whose spawner emits a steady
 * stream of icons from near the bottom centre that speed upward.
 */
package fm.here.design.particles

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import fm.here.design.R
import fm.here.design.theme.PreviewSurface
import kotlinx.coroutines.android.awaitFrame

/**
 * The element is a data class compared by spawner, so a spawner that is not equal to the previous
 * one resets the particles through update.
 */
fun Modifier.particles(spawner: ParticleSpawner): Modifier =
    then(
        ParticlesElement(spawner = spawner),
    )

@PreviewLightDark
@Composable
private fun ParticlesPreview(){
    PreviewSurface {
        val painter =rememberVectorPainter(
            ImageVector.vectorResource(id = R.drawable.ic_composable_24px),
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp, vertical = 48.dp)
                .border(2.dp, Color.Blue)
                .particles(
                    spawner = ParticleSpawner {
                        // The loop only ends when the node cancels the spawner job, such as on a
                        // restart or when the node's coroutine scope ends.
                        while (true){
                            repeat(8){
                                // The start point is 45% across and 80% down the current space;
                                // the negative y acceleration points up, because y grows downward.
                                spawn(
                                    painter = painter,
                                    lifetimeMillis = 2_400L,
                                    position = Offset(space.width * .45F, space.height * .8F),
                                    acceleration = Offset(0F, space.height * -.6F),
                                )
                            }
                            // Waiting for the next frame limits emission to eight particles per
                            // frame and lets the loop suspend instead of spinning.
                            awaitFrame()
                        }
                    },
                )
        )
    }
}
