/*
 * Maps the app's UI roles to colors, mostly reusing ColorPalette, including the room tool buttons.
 */
package fm.here.design.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object Colors {

  val defaultContentColor = ColorPalette.white
  val DefaultRoomBackgroundColor = ColorPalette.darkPurple
  /**
   * This is read from LocalIsLightMode, so it works only inside composition. Light mode gets an
   * opaque color; otherwise it is white at 12% alpha.
   */
  val textFieldBackground: Color
    @Composable get() = if (LocalIsLightMode.current)
      Color(0xFFF9F9F9)
    else
      ColorPalette.white.copy(alpha = 0.12f)

  object Room {
    object Tools {
      val artboardButton = ColorPalette.hereYellow
      val mediaPlayerButton = ColorPalette.hereRed
      val roomDecorButton: Color = Color(0xFF3BEA6D)
      val screenshareButton: Color = Color(0xFF42BBFF)
      val drawButton: Color = Color(0xFF32FFED)
      val cameraRollButton: Color = Color(0xFF3BEA6D)
      val gifButton: Color = Color(0xFFFF72FF)
      val backgroundButton: Color = Color(0xFFB490FF)
    }
  }

  val lobbyTabUnselected = ColorPalette.faintWhite
}
