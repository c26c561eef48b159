/*
 * Adds subtraction, uniform-scale conversion and shared One and Zero instances for ScaleFactor.
 */
package fm.here.uibase.util

import androidx.compose.ui.layout.ScaleFactor
import kotlin.math.abs

inline operator fun ScaleFactor.minus(other: ScaleFactor): ScaleFactor =
    ScaleFactor(
        scaleX = scaleX - other.scaleX,
        scaleY = scaleY - other.scaleY
    )

/**
 * Uses whichever axis is closer to 1 for both axes: (0.5, 2) has distances 0.5 and 1, giving (0.5,
 * 0.5); ties take scaleY.
 */
fun ScaleFactor.toFixedAspectRatio(): ScaleFactor =
    if (abs(scaleX - 1) < abs(scaleY - 1)) ScaleFactor(scaleX, scaleX)
    else ScaleFactor(scaleY, scaleY)

val ScaleFactor.Companion.One: ScaleFactor get() = OneScaleFactor

val ScaleFactor.Companion.Zero: ScaleFactor get() = ZeroScaleFactor

private val OneScaleFactor = ScaleFactor(
    scaleX = 1f,
    scaleY = 1f
)

private val ZeroScaleFactor = ScaleFactor(
    scaleX = 0f,
    scaleY = 0f
)
