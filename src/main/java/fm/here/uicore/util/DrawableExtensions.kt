/*
 * Makes a bitmap drawable repeat its image along both axes.
 */
package fm.here.uicore.util

import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable

fun BitmapDrawable.setTileModeRepeat() {
    setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
}
