/*
 * Lets two PaddingValues act as one, with each side equal to the sum of that side in both. The
 * operator plus builds the pair, and every padding query is passed to both values. Nothing is
 * cached, so the sum is worked out again on each call.
 */
package fm.here.design.padding

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

/**
 * The sum is taken per side at call time. For example, 8.dp top plus 4.dp top gives 12.dp. Left
 * and right also depend on the layoutDirection that is passed in.
 */
private data class AddedPaddingValues(
    private val self: PaddingValues,
    private val other: PaddingValues
) : PaddingValues {
    override fun calculateBottomPadding(): Dp =
        self.calculateBottomPadding() + other.calculateBottomPadding()

    override fun calculateLeftPadding(layoutDirection: LayoutDirection): Dp =
        self.calculateLeftPadding(layoutDirection) + other.calculateLeftPadding(layoutDirection)

    override fun calculateRightPadding(layoutDirection: LayoutDirection): Dp =
        self.calculateRightPadding(layoutDirection) + other.calculateRightPadding(layoutDirection)

    override fun calculateTopPadding(): Dp =
        self.calculateTopPadding() + other.calculateTopPadding()

    override fun toString(): String =
        toStringHelper("AddedPaddingValues", this)
}

/**
 * Wraps both paddings instead of copying them, so later changes to either carry through.
 */
public operator fun PaddingValues.plus(other: PaddingValues): PaddingValues =
    AddedPaddingValues(this, other)
