/*
 * Holds alpha, slide and scale Animatables seeded from constructor values; reset snaps them back
 * to those values instantly, and animate springs them to 1, 0 and 1.
 */
package fm.here.ui.features.groups

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class SizzleAnimatable(
    private val initialSlide: Float,
    private val initialAlpha: Float = 0f,
    private val initialScale: Float = 0.8f,
) {
    val alpha = Animatable(initialAlpha)
    val slide = Animatable(initialSlide)
    val scale = Animatable(initialScale)

    suspend fun reset() {
        alpha.snapTo(initialAlpha)
        slide.snapTo(initialSlide)
        scale.snapTo(initialScale)
    }

    /**
     * A damping ratio below 1 lets each value overshoot its target slightly before it settles.
     */
    internal fun spec() = spring<Float>(
        dampingRatio = 0.75f,
        stiffness = 1500f,
        visibilityThreshold = 0.001f,
    )

    /**
     * Launches one child per value inside coroutineScope, so all three run in parallel and this
     * suspends until every one has finished.
     */
    suspend fun animate() {
        coroutineScope {
            listOf(
                launch {
                    alpha.animateTo(1f, spec())
                },
                launch {
                    slide.animateTo(0f, spec())
                },
                launch {
                    scale.animateTo(1f, spec())
                }
            ).joinAll()
        }
    }

}
