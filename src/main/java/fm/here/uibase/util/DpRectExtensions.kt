/*
 * Scales every edge of a DpRect by a Float and exposes a shared zero rect.
 */
package fm.here.uibase.util

import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp

/** [DpRect]の各座標に [value] を掛ける */
inline operator fun DpRect.times(value: Float): DpRect {
    return DpRect(
        left = this.left * value,
        top = this.top * value,
        right = this.right * value,
        bottom = this.bottom * value,
    )
}

/** [DpRect]の各座標を [value] で割る */
inline operator fun DpRect.div(value: Float): DpRect {
    // A zero divisor gives infinite or NaN edges instead of throwing.
    return DpRect(
        left = this.left / value,
        top = this.top / value,
        right = this.right / value,
        bottom = this.bottom / value,
    )
}

/**
 * Built once, so every access to Zero returns this same instance.
 */
private val ZeroDpRect = DpRect(0.dp, 0.dp, 0.dp, 0.dp)

val DpRect.Companion.Zero: DpRect get() = ZeroDpRect
