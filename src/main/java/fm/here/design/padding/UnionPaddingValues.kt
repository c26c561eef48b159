/*
 * Combines two paddings by keeping the larger value of each side, computed from both wrapped
 * paddings on each call. For example, a top of 8dp against 16dp gives 16dp. Left and right are
 * resolved with the same direction before they are compared, so a start padding in one and a left
 * padding in the other meet on the physical edge.
 */
package fm.here.design.padding

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

private data class UnionPaddingValues(
    val self: PaddingValues,
    val other: PaddingValues,
) : PaddingValues {
    override fun calculateBottomPadding(): Dp =
        maxOf(self.calculateBottomPadding(), other.calculateBottomPadding())

    override fun calculateLeftPadding(layoutDirection: LayoutDirection): Dp =
        maxOf(
            self.calculateLeftPadding(layoutDirection),
            other.calculateLeftPadding(layoutDirection),
        )

    override fun calculateRightPadding(layoutDirection: LayoutDirection): Dp =
        maxOf(
            self.calculateRightPadding(layoutDirection),
            other.calculateRightPadding(layoutDirection),
        )

    override fun calculateTopPadding(): Dp =
        maxOf(self.calculateTopPadding(), other.calculateTopPadding())

    override fun toString(): String = toStringHelper("UnionPaddingValues", this)
}

/**
 * Wraps both paddings instead of copying them, so later changes to either carry through.
 */
public infix fun PaddingValues.union(other: PaddingValues): PaddingValues =
    UnionPaddingValues(this, other)
