/*
 * Gathers the app's shared color constants, alpha-reduced variants of them, and two color sets.
 * One set is public and ordered for drawing. The other is private and only used for random picks.
 */
package fm.here.design.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import kotlin.random.Random
import kotlinx.collections.immutable.persistentListOf

object ColorPalette {

  val herePurple = Color(0xFF6B1BE3)
  val darkPurple = Color(0xFF12002D)
  val hereBrightPurple = Color(0xFFA467FF)
  val hereOffWhite = Color(0xFFF2F2F2)
  val hereGray = Color(0xFF959595)

  val hereRed = Color(0xFFF6335D)
  val hereGreen = Color(0xFF22936A)
  val hereBrightGreen = Color(0xFF3CE16B)
  val hereMagenta = Color(0xFFA21D81)
  val hereBrightMagenta = Color(0xFFFF72FF)
  val hereYellow = Color(0xFFFEB445)
  val hereBrightYellow = Color(0xFFF8D448)
  val hereOrange = Color(0xFFF7675C)
  val hereOrange2 = Color(0xFFF6A833)
  val hereLime = Color(0xFFB9DB70)
  val hereSeafoam = Color(0xFF2293AA)
  val hereBlue = Color(0xFF1B77E4)
  val hereLightBlue = Color(0xFF3398F6)
  val hereBrightBlue = Color(0xFF50DFFF)
  val hereViolet = Color(0xFF9668F7)
  val hereLightViolet = Color(0xFFC7B4F0)
  val hereEmerald = Color(0xFF39C360)
  val hereEmeraldBright = Color(0xFF41F072)

  val disabledAlpha: Float
    @Composable get() = 0.38f

  val white = Color.White
  val black = Color.Black

  /**
   * The faint, half and mostly variants keep their base color and only change alpha: 0.25, 0.5 and
   * 0.9 respectively.
   */
  val faintWhite = white.copy(alpha = 0.25f)
  val faintBlack = black.copy(alpha = 0.25f)
  val faintPurple = darkPurple.copy(alpha = 0.25f)
  val faintViolet = hereViolet.copy(alpha = 0.25f)
  val halfWhite = white.copy(alpha = 0.5f)
  val halfBlack = black.copy(alpha = 0.5f)
  val halfRed = hereRed.copy(alpha = 0.5f)
  val halfPurple = darkPurple.copy(alpha = 0.5f)
  val mostlyPurple = darkPurple.copy(alpha = 0.9f)

  val screenScrim = black.copy(alpha = 0.75f)

  /**
   * This is a persistent list, so callers get the colors in this exact order and cannot change it.
   */
  val drawingColors = persistentListOf(
    ColorPalette.hereRed,
    ColorPalette.hereOrange,
    ColorPalette.hereYellow,
    ColorPalette.hereGreen,
    ColorPalette.hereSeafoam,
    ColorPalette.hereBlue,
    ColorPalette.hereViolet,
    ColorPalette.black,
    ColorPalette.hereOffWhite,
    ColorPalette.hereGray,
  )

  /**
   * randomHereColor picks one of these ten colors with equal chance. Passing a seeded Random gives
   * the same sequence of picks every time.
   */
  private val hereColors = arrayOf(
    herePurple,
    hereRed,
    hereLime,
    hereGreen,
    hereMagenta,
    hereYellow,
    hereOrange,
    hereSeafoam,
    hereBlue,
    hereViolet,
  )

  /**
   * Returns a random color from [hereColors].
   */
  fun randomHereColor(random: Random = Random.Default): Color =
    hereColors.random(random)
}
