/*
 * Builds the Inter font family from bundled resources, one Font per weight from Thin to Black.
 */
package fm.here.design.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import fm.here.design.R

internal object LocalFonts {
  /**
   * associateBy keys each Font by weight, so a repeated weight keeps only the last entry.
   */
  val fonts = mapOf(
    "Inter" to listOf(
      Font(R.font.inter_thin, FontWeight.Thin),
      Font(R.font.inter_extralight, FontWeight.ExtraLight),
      Font(R.font.inter_light, FontWeight.Light),
      Font(R.font.inter_regular, FontWeight.Normal),
      Font(R.font.inter_medium, FontWeight.Medium),
      Font(R.font.inter_semibold, FontWeight.SemiBold),
      Font(R.font.inter_bold, FontWeight.Bold),
      Font(R.font.inter_black, FontWeight.Black),
    ).associateBy { it.weight },
  )

  /**
   * Must stay below fonts, because object properties initialise top to bottom.
   */
  val inter = FontFamily(fonts.getValue("Inter").values.toList())
}
