/*
 * Holds two composable lambdas as single instances in one object, so every use of a field gets the
 * same lambda. One draws the visible mood inside an AnimatedVisibilityScope, and the other
 * previews NetworkBars.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fm.here.design.components.profile.Mood
import fm.here.design.components.profile.MoodBubble
import fm.here.design.theme.ColorPalette

@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletonsCameraElementKt` {
    /**
     * Draws the mood handed in by the animated-visibility scope as a MoodBubble with 4 dp of
     * padding on both axes.
     */
    internal val moodBubble: @Composable AnimatedVisibilityScope.(Mood) -> Unit =
        composableLambdaInstance(-1268305817, false, @Composable fun AnimatedVisibilityScope.(visibleMood: Mood) {
            MoodBubble(visibleMood, verticalPadding = 4.dp, horizontalPadding = 4.dp)
        }) as @Composable AnimatedVisibilityScope.(Mood) -> Unit
    /**
     * A fixed NetworkBars preview sized 40 dp tall by 36 dp wide, in red on faint white.
     */
    internal val networkBarsPreview: @Composable () -> Unit =
        composableLambdaInstance(-1286522107, false, @Composable {
            NetworkBars(2, ColorPalette.hereRed, Modifier.height(40.dp).width(36.dp), 4, ColorPalette.faintWhite)
        }) as @Composable () -> Unit
}
