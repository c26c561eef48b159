/*
 * Builds the toString text from a padding's four sides. Left and right are always resolved as in
 * LTR, so start and end padding show their LTR placement.
 */
package fm.here.design.padding

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.LayoutDirection

internal fun toStringHelper(name: String, padding: PaddingValues): String =
    name +
        "(top=${padding.calculateTopPadding()}, bottom=${padding.calculateBottomPadding()}, left=${padding.calculateLeftPadding(
            LayoutDirection.Ltr,
        )}, right=${padding.calculateRightPadding(LayoutDirection.Ltr)})"
