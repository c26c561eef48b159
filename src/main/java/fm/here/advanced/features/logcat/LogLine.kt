/*
 * Holds one parsed log entry and prints it as "timestamp level/tag: message", with the
 * single-letter level also mapped to a readable name.
 */
package fm.here.advanced.features.logcat

data class LogLine(
    val index: Int,
    val timestamp: String,
    val logLevel: Char,
    val tag: String,
    val message: String,
) {
    override fun toString(): String {
        return "$timestamp $logLevel/$tag: $message"
    }

    /**
     * Letters outside these six give an empty name, so filtering never matches such lines by
     * level.
     */
    val logLevelAsString: String
        get() = when (logLevel) {
            'D' -> "Debug"
            'V' -> "Verbose"
            'F' -> "Fatal"
            'I' -> "Info"
            'W' -> "Warning"
            'E' -> "Error"
            else -> ""
        }

    companion object {
        val EMPTY = LogLine(index = 0, timestamp = "", logLevel = 0.toChar(), tag = "", message = "")
    }
}
