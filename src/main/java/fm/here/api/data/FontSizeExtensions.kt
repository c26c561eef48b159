/*
 * Converts between FontSize and strings like "12px". Parsing accepts only whole, optionally
 * negative numbers, and formatting rounds, so 12.6 becomes "13px".
 */
package fm.here.api.data

import kotlin.math.roundToInt

fun FontSize.Companion.parse(value: String): FontSize =
  requireNotNull(pattern.matchEntire(value)) { "not a valid font size: $value" }
    .groupValues.get(1).toInt().toFloat().let(::FontSize)

fun FontSize.format(): String =
  spValue.roundToInt().toString() + "px"

private val pattern = "(-?[\\d]+)px".toRegex()
