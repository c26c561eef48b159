/*
 * Computes the width a sheet may take: phone-width screens are left as they are, and wider screens
 * get a side gap and a cap.
 */
package fm.here.design.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object Dimensions {
    private val MaxPhoneWidth = 480.dp
    private val MaxSheetWidth = 640.dp
    private val GapsWidth = 80.dp

    /**
     * For example, 400dp stays 400dp, 600dp gives 600 − 80 = 520dp, and 1000dp gives min(920, 640)
     * = 640dp.
     */
    fun maxSheetWidth(screenWidth: Dp): Dp {
        var width = screenWidth
        if (width > MaxPhoneWidth) {
            width = minOf(width - GapsWidth, MaxSheetWidth)
        }
        return width
    }
}
