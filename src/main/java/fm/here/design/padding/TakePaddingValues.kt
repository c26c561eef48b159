/*
 * Wraps a base padding and reports each side from the base only when the chosen sides include it,
 * and 0.dp otherwise. The base is read on every call, so later changes in it carry through. For
 * left and right, the bit checked depends on the layout direction.
 */
package fm.here.design.padding

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.LayoutDirection.Ltr
import androidx.compose.ui.unit.LayoutDirection.Rtl
import androidx.compose.ui.unit.dp

private data class TakePaddingValues(
    val base: PaddingValues,
    val sides: PaddingValuesSides,
) : PaddingValues {
    override fun calculateBottomPadding(): Dp =
        if (sides.hasAny(PaddingValuesSides.Bottom)) base.calculateBottomPadding() else 0.dp

    /**
     * For take(Start) in RTL, left checks bit 2, which Start (9) lacks, so it gives 0.dp. Right
     * checks bit 1, which is present, so it returns the base's right padding.
     */
    override fun calculateLeftPadding(layoutDirection: LayoutDirection): Dp =
        if (sides.hasAny(
                when (layoutDirection) {
                    Ltr -> PaddingValuesSides.AllowLeftInLtr
                    Rtl -> PaddingValuesSides.AllowLeftInRtl
                },
            )
        )
            base.calculateLeftPadding(layoutDirection)
        else
            0.dp

    override fun calculateRightPadding(layoutDirection: LayoutDirection): Dp =
        if (sides.hasAny(
                when (layoutDirection) {
                    Ltr -> PaddingValuesSides.AllowRightInLtr
                    Rtl -> PaddingValuesSides.AllowRightInRtl
                },
            )
        )
            base.calculateRightPadding(layoutDirection)
        else
            0.dp

    override fun calculateTopPadding(): Dp =
        if (sides.hasAny(PaddingValuesSides.Top)) base.calculateTopPadding() else 0.dp

    override fun toString(): String = toStringHelper("TakePaddingValues", this)
}

public fun PaddingValues.take(sides: PaddingValuesSides): PaddingValues =
    TakePaddingValues(this, sides)
