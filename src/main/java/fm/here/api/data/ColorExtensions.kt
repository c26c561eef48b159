/*
 * Parses color strings (hex as #rgb, #rrggbb or #rrggbbaa, rgb(r, g, b), or a case-insensitive
 * name) into a Color and formats a Color back as lowercase hex. Any unrecognized input throws
 * IllegalStateException through error.
 */
package fm.here.api.data

fun Color.Companion.parse(value: String): Color {
  return when {
    value.startsWith("#") -> when (value.length) {
      4 ->
        value.removePrefix("#").map { "$it$it".toInt(16) } + 255
      7 ->
        value.removePrefix("#").chunked(2).map { it.toInt(16) } + 255
      9 ->
        value.removePrefix("#").chunked(2).map { it.toInt(16) }
      else -> error("Invalid color: $value")
    }
    value.startsWith("rgb") -> rgbPattern.matchEntire(value)
      ?.groupValues?.drop(1)?.map {
        // Components above 255 are clamped, so rgb(300, 0, 0) yields 255, 0, 0.
        it.toInt().coerceIn(0, 255)
      }
      ?.plus(255)
      ?: error("Invalid color: $value")
    else -> colorNameMap[value.lowercase()]?.toInt()?.let { return Color(it) }
      ?: error("Invalid color: $value")
  }.let { (r, g, b, a) ->
    Color.rgba(r, g, b, a)
  }
}


/**
 * Builds #rrggbbaa and then drops a trailing ff alpha, so opaque red becomes #ff0000 while
 * translucent colors keep all eight digits.
 */
fun Color.format(): String =
  listOf(
    (intValue shr 16) and 0xFF,
    (intValue shr 8) and 0xFF,
    intValue and 0xFF,
    intValue.toUInt().shr(24).toInt()
  ).joinToString(prefix = "#", separator = "") { byte ->
    byte.toString(16).padStart(2, '0')
  }.removeSuffix("ff")

private val rgbPattern = "rgb\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)".toRegex()

private val colorNameMap = mapOf(
  "black" to 0xff000000,
  "darkgray" to 0xff_44_44_44,
  "gray" to 0xff_88_88_88,
  "lightgray" to 0xff_cc_cc_cc,
  "white" to 0xff_ff_ff_ff,
  "red" to 0xff_ff_00_00,
  "green" to 0xFF_00_ff_00,
  "blue" to 0xFF_00_00_ff,
  "yellow" to 0xFF_ff_ff_00,
  "cyan" to 0xFF_00_ff_ff,
  "magenta" to 0xFF_ff_00_ff,
  "aqua" to 0xFF_00_ff_ff,
  "fuchsia" to 0xFF_ff_00_ff,
  "darkgrey" to 0xff_44_44_44,
  "grey" to 0xff_88_88_88,
  "lightgrey" to 0xff_cc_cc_cc,
  "lime" to 0xFF_00_ff_00,
  "maroon" to 0xff_80_00_00,
  "navy" to 0xff_00_00_80,
  "olive" to 0xff_80_80_00,
  "purple" to 0xff_80_00_80,
  "silver" to 0xff_c0_c0_c0,
  "teal" to 0xff_00_80_80
)
