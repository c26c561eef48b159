/*
 * A TextureView with overloaded constructors whose onSizeChanged override does nothing.
 */
package fm.here.design.util

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

class ScaledTextureView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : TextureView(context, attrs) {
  /**
   * Skips the superclass onSizeChanged entirely.
   */
  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = Unit
}
