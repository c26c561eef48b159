/*
 * Converts pixel IntSize values to Float sizes or to dp, and works out a centered crop rectangle
 * for a target aspect ratio.
 */
package fm.here.uibase.util

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize

import kotlin.math.roundToInt

/** [IntSize]と数値を割る */
inline operator fun IntSize.div(other: Float): Size {
    // Int sides are divided as floats, so a width of 5 divided by 2 gives 2.5.
    return Size(this.width / other, this.height / other)
}

/**
 * px単位の[IntSize]をDp単位の[DpSize]に変換
 * @param pxDensity ppi(px per inch)
 */
fun IntSize.toDp(pxDensity: Float): DpSize {
    return DpSize(
        width = Dp(this.width / pxDensity.toFloat()),
        height = Dp(this.height / pxDensity.toFloat()),
    )
}

/**
 * [IntSize]をアスペクト比 [widthByHeight] が等しくなるように中央で切り抜いた CSS RECT を取得する。
 * (e.g., フルHDの画像を中央で1:1に切り抜いた場合、1080x1080のCSS RECTになる。)
 */
fun IntSize.centerCrop(widthByHeight: Float): IntRect {
    // The image is narrower than the target, so the full width is kept; for 1080x1920 at ratio 1,
    // newHeight is 1080, top is 420 and bottom is 1500.
    return if (width.toFloat() / height < widthByHeight) {
        // 現在の比率の方が"小さい"ので width はそのままにして height を切り詰める
        val newWidth = this.width
        val newHeight = (newWidth.toFloat() / widthByHeight).roundToInt()

        // Integer halving leaves any odd spare pixel below the crop.
        val top = (this.height - newHeight) / 2
        val bottom = top + newHeight

        IntRect(left = 0, top = top, right = newWidth, bottom = bottom)
    } else {
        // 現在の比率の方が大きい、もしくは等しい
        val newHeight = this.height
        // For 1920x1080 at ratio 1, newWidth is 1080, left is 420 and right is 1500.
        val newWidth = (newHeight.toFloat() * widthByHeight).roundToInt()

        val left = (this.width - newWidth) / 2
        val right = left + newWidth

        IntRect(left = left, top = 0, right = right, bottom = newHeight)
    }
}
