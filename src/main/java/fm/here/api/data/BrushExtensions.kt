package fm.here.api.data

import fm.here.base.data.degrees
import kotlin.LazyThreadSafetyMode
import kotlin.math.roundToInt

/**
 * Matches the whole value only. The angle must be plain digits followed by "deg", so a negative or
 * fractional angle falls through to the solid colour path.
 */
private val linearGradientPattern by lazy(LazyThreadSafetyMode.NONE) { "linear-gradient\\(\\s*?(\\d+)deg\\s*?,(.+)\\)".toRegex() }
/**
 * Splits between stops at ", rgba(", so every piece after the first loses its own "rgba(" prefix.
 */
private val stopSplitPattern by lazy(LazyThreadSafetyMode.NONE) { ",\\s*?rgba\\(".toRegex() }

fun Brush.Companion.parse(value: String): Brush {
  val result = linearGradientPattern.matchEntire(value)
  // Anything not shaped like a linear gradient is tried as a single colour.
  if (result == null) {
    try {
      return Brush.SolidColor(Color.parse(value))
    } catch (e: Exception) {
      throw IllegalArgumentException("Failed to parse color", e)
    }
  }
  try {
    val cssAngle = result.groupValues[1]
    val rawStops = result.groupValues[2]
    val stops = rawStops
      .trim()
      .removePrefix("rgba(")
      .split(stopSplitPattern)
      .map { stop ->
        try {
          // Example: "255, 0, 0, 1) 50%" gives ["255", "0", "0", "1", "50%"]. The fourth part is
          // the alpha from 0 to 1, scaled to the 0 to 0xFF range of the colour; one that is not a
          // number, such as the "<opacity>" that format writes, leaves the colour opaque.
          val parts = stop.trim().split(',', ')').map { it.trim() }.filter { it.isNotEmpty() }
          val alpha = parts[3].toFloatOrNull()?.let { (it.coerceIn(0f, 1f) * 255f).roundToInt() } ?: 0xFF
          val color = Color.rgba(parts[0].toInt(), parts[1].toInt(), parts[2].toInt(), alpha)
          when (parts.size) {
            // No stop
            4 -> null to color

            // With stop
            5 -> parts.last().trim().removeSuffix("%").toFloat() / 100f to color
            else -> throw IllegalArgumentException("wrong number of parts for stop")
          }
        } catch (e: Exception) {
          throw IllegalArgumentException("Failed to parse gradient stop", e)
        }
      }
    // Fewer than two stops is rejected even when each stop parsed.
    if (stops.size < 2) throw IllegalArgumentException("Not enough stops")
    val angle = cssAngle.toInt().degrees

    val validStops =
      if (stops.any { it.first == null }) {
        // Not all stops are set, so we distribute them uniformly.
        stops.mapIndexed { index, (_, color) -> (index.toFloat() / (stops.size - 1)) to color }
      } else {
        // All stops are set
        stops.map { (pos, color) -> pos!! to color }
      }

    return Brush.LinearGradient(angle, validStops)
  } catch (e: Exception) {
    throw IllegalArgumentException("Failed to parse gradient", e)
  }
}

fun Brush.format(): String? {
  return when (this) {
    is Brush.Invalid -> null
    is Brush.SolidColor -> {
      color.format()
    }
    is Brush.LinearGradient -> {
      buildString {
        append("linear-gradient(")
        // Rounds to whole degrees, matching the digits-only angle the parser accepts.
        append(cssAngle.degrees.roundToInt())
        append("deg, ")

        this@format.stops.joinTo(this) { (stop, color) ->
          "rgba(${color.red}, ${color.green}, ${color.blue}, <opacity>) ${(stop * 100f).roundToInt()}%"
        }

        append(")")
      }
    }
  }
}
