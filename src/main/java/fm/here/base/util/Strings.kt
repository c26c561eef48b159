package fm.here.base.util

/**
 * The first character of [text] that shows on screen, kept whole when it is built of several code
 * points (an emoji with its modifiers and joined parts, a flag, a letter with combining marks).
 * Leading spaces, control and format characters are skipped; null when nothing is left.
 */
fun firstVisibleCharOrNull(text: String): String? {
    var start = 0
    while (start < text.length) {
        val codePoint = text.codePointAt(start)
        if (isVisible(codePoint)) break
        start += Character.charCount(codePoint)
    }
    if (start >= text.length) return null
    val first = text.codePointAt(start)
    var end = start + Character.charCount(first)
    // A flag is a pair of regional indicators.
    if (isRegionalIndicator(first) && end < text.length && isRegionalIndicator(text.codePointAt(end))) {
        return text.substring(start, end + Character.charCount(text.codePointAt(end)))
    }
    while (end < text.length) {
        val next = text.codePointAt(end)
        end += when {
            next == ZERO_WIDTH_JOINER && end + 1 < text.length ->
                1 + Character.charCount(text.codePointAt(end + 1))
            isContinuation(next) -> Character.charCount(next)
            else -> break
        }
    }
    return text.substring(start, end)
}

/**
 * True when [text] has at least one emoji and nothing else but spaces: "💩", "🇲🇽", "👍🏽 ❤️",
 * "1️⃣"; false for "", "💩 poop", "123".
 */
fun hasOnlyEmojis(text: String): Boolean {
    var emojis = 0
    var index = 0
    while (index < text.length) {
        val codePoint = text.codePointAt(index)
        val size = Character.charCount(codePoint)
        when {
            Character.isWhitespace(codePoint) -> Unit
            isEmoji(codePoint) -> emojis++
            isContinuation(codePoint) || codePoint == ZERO_WIDTH_JOINER -> if (emojis == 0) return false
            // A digit, # or * is an emoji only as a keycap: the character, an optional VS16, then U+20E3.
            isKeycapBase(codePoint) -> {
                var next = index + size
                if (next < text.length && text.codePointAt(next) == VARIATION_SELECTOR_16) next++
                if (next >= text.length || text.codePointAt(next) != COMBINING_KEYCAP) return false
                emojis++
                index = next + 1
                continue
            }
            else -> return false
        }
        index += size
    }
    return emojis > 0
}

private const val ZERO_WIDTH_JOINER = 0x200D
private const val VARIATION_SELECTOR_16 = 0xFE0F
private const val COMBINING_KEYCAP = 0x20E3

private fun isVisible(codePoint: Int): Boolean =
    !Character.isWhitespace(codePoint) &&
        !Character.isSpaceChar(codePoint) &&
        !Character.isISOControl(codePoint) &&
        Character.getType(codePoint) != Character.FORMAT.toInt() &&
        codePoint != VARIATION_SELECTOR_16 && codePoint != 0xFE0E

private fun isRegionalIndicator(codePoint: Int): Boolean = codePoint in 0x1F1E6..0x1F1FF

private fun isKeycapBase(codePoint: Int): Boolean =
    codePoint in '0'.code..'9'.code || codePoint == '#'.code || codePoint == '*'.code

/** Code points that belong to the character before them: selectors, skin tones, keycaps, tags, marks. */
private fun isContinuation(codePoint: Int): Boolean =
    codePoint == VARIATION_SELECTOR_16 || codePoint == 0xFE0E ||
        codePoint in 0x1F3FB..0x1F3FF ||
        codePoint == COMBINING_KEYCAP ||
        codePoint in 0xE0020..0xE007F ||
        when (Character.getType(codePoint)) {
            Character.NON_SPACING_MARK.toInt(),
            Character.ENCLOSING_MARK.toInt(),
            Character.COMBINING_SPACING_MARK.toInt() -> true
            else -> false
        }

/** Pictographic code points: the emoji blocks and the symbols drawn as emoji. */
private fun isEmoji(codePoint: Int): Boolean =
    codePoint in 0x1F000..0x1FAFF ||
        codePoint in 0x2600..0x27BF ||
        codePoint in 0x2300..0x23FF ||
        codePoint in 0x2B00..0x2BFF ||
        codePoint in 0x2190..0x21FF ||
        codePoint in 0x25A0..0x25FF ||
        codePoint == 0x00A9 || codePoint == 0x00AE ||
        codePoint == 0x203C || codePoint == 0x2049 ||
        codePoint == 0x2122 || codePoint == 0x2139 ||
        codePoint == 0x24C2 ||
        codePoint == 0x3030 || codePoint == 0x303D ||
        codePoint == 0x3297 || codePoint == 0x3299

/** This string as a Float, or null when it isn't a number or isn't finite. */
fun String.toFiniteFloatOrNull(): Float? = toFloatOrNull()?.takeIf { it.isFinite() }

/** True for a UUID in its canonical 8-4-4-4-12 hex form, e.g. "123e4567-e89b-12d3-a456-426614174000". */
fun String.isUuid(): Boolean = UUID_PATTERN.matches(this)

private val UUID_PATTERN = Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
