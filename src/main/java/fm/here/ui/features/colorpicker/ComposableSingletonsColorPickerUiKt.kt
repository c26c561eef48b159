/*
 * Holds a preview rendering ColorPickerContent with the drawing palette as defaults and a send
 * that does nothing.
 */
package fm.here.ui.features.colorpicker

import androidx.compose.runtime.Composable
import fm.here.design.theme.ColorPalette

@Suppress("UnusedReceiverParameter")
internal object `ComposableSingletonsColorPickerUiKt` {
  /**
   * flatten()[15] is column 1, entry 3: hue 220 at lightness 0.2 + 0.064 * 2 = 0.328.
   */
  private val colorPickerPreview: @Composable () -> Unit = { val drawingColors = ColorPalette.drawingColors
      val previousArtifactFillColor = ColorsByHue.flatten()[15]

      ColorPickerContent(
        state = ColorPicker.State(
          defaultColors = drawingColors, 
          selectedColor = previousArtifactFillColor, 
          send = {
          })
      )
    }
  
  val lambda151543865
    @JvmName("getLambda\$151543865\$ui")
    get() = colorPickerPreview
}
