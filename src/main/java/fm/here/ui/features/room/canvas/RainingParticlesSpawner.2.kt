package fm.here.ui.features.room.canvas

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import fm.here.design.particles.Wave
import fm.here.design.theme.PreviewSurface

/**
 * The text measurer is remembered once and captured by the spawner, so one measurer serves every
 * particle.
 */
@Composable
fun rememberOutsideReactionParticleSpawner() = with(rememberTextMeasurer()) {
    // No keys are given, so the spawner is built once per composition and keeps its first settings
    // across recompositions.
    remember {
        RainingParticlesSpawner(
            spawnBasePos = DpOffset(x = 0.dp, y = 20.dp),
            lifespanMsRange = 2_000..4_000L,
            maxCreationDegreesSpread = 50,
            radiusMultiplerRange = 0.75f..1.25f,
            textMeasurer = this@with,
            maxParticles = 10L,
            scaleRange = 140.dp..180.dp,
            wave = Wave(xOffset = DpOffset(x = 40.dp, y = 0.dp), amplitude = 0.2f)
        )
    }
}

@Preview
@Composable
private fun RainingParticlesPreview() {
    PreviewSurface {
        val reactionSpawner = rememberOutsideReactionParticleSpawner()

        FloatingParticle(
            reactionSpawner,
            modifier = Modifier
                .fillMaxSize()
        )
    }
}
