/*
 * Declares modifiers that tag reaction children as unplaced, or placed by fractions with rotation
 * and scale.
 */
package fm.here.design.components.chat

import androidx.compose.ui.Modifier
import fm.here.base.data.Angle

interface ReactionsScope {
    fun Modifier.unpositioned(): Modifier
    fun Modifier.positioned(
        xFraction:Float,
        yFraction:Float,
        angle:Angle,
        scale:Float
    ): Modifier
}
