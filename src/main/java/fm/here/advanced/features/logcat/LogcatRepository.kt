/*
 * Reads the device log by running logcat as a child process and turns each line into a LogLine
 * through a regex. A lazily built shared flow streams live lines to every subscriber and replays
 * up to MAX_LOG_LINES of them, while allLogLines dumps the current buffer once and completes. Both
 * paths drop "--------- beginning" separator lines and number the remaining lines in order from
 * zero. clear runs logcat -c on the IO dispatcher and waits for it to exit.
 */
package fm.here.advanced.features.logcat

import fm.here.base.log.enableDetailedLogging
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.shareIn

class LogcatRepository(
    private val coroutineScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
) {

    companion object {
        const val MAX_LOG_LINES = 1_000

        private val logLineRegex =
            Regex("^(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{6})\\s+\\d+\\s+\\d+\\s+([A-Z])\\s+(.+?)\\s*: (.*)$")
    }

    private val ioCoroutineScope = coroutineScope + ioDispatcher

    /**
     * The inner shareIn keeps one logcat process for all subscribers. The outer shareIn cancels
     * its upstream once the last subscriber leaves, which runs onCompletion and kills the process.
     * replayExpirationMillis = 0 then empties the replay cache, so a later subscriber never sees
     * stale lines.
     */
    private val logLines: SharedFlow<LogLine> by lazy {
        var process: Process? = null
        // The process is captured through onProcess so that onCompletion can destroy it.
        channelFlow { readLogLines(true, onProcess = { process = it }, onLogLine = ::send) }
            .filter { !it.startsWith("--------- beginning") }
            .mapIndexed { line, index -> line.parseLogLine(index) }
            .shareIn(
                scope = ioCoroutineScope,
                started = SharingStarted.WhileSubscribed(),
            )
            .onCompletion {
                process?.destroy()
                process = null
            }
            .shareIn(
                scope = ioCoroutineScope,
                started = SharingStarted.WhileSubscribed(replayExpirationMillis = 0),
                replay = MAX_LOG_LINES,
            )
    }

    init {
        enableDetailedLogging()
    }

    fun logLines(): Flow<LogLine> = logLines

    /**
     * The -d flag makes logcat exit after dumping the buffer, so this flow completes on its own.
     */
    fun allLogLines(): Flow<LogLine> = flow<String> { readLogLines(false, onLogLine = ::emit) }
        .filter { !it.startsWith("--------- beginning") }
        .mapIndexed { line, index -> line.parseLogLine(index) }
        .flowOn(ioDispatcher)

    suspend fun clear() {
        clearLogcat()
    }

    private suspend fun clearLogcat() = withContext(ioCoroutineScope.coroutineContext) {
        val process = Runtime.getRuntime()
            .exec("logcat -c")

        // An interrupt is swallowed, so clear may return before logcat -c has finished.
        try {
            process.waitFor()
        } catch (_: InterruptedException) {
        }
    }

    /**
     * Any line that fails the regex hits !! and throws, which ends the collecting flow.
     */
    private fun String.parseLogLine(index: Int): LogLine = logLineRegex.matchEntire(this)
        ?.let { result ->
            val (_, timestamp, level, tag, message) = result.groupValues
            LogLine(
                index = index,
                timestamp = timestamp,
                logLevel = level.first(),
                tag = tag,
                message = message,
            )
        }!!

    // Maps each element together with its zero-based position in the flow.
    private inline fun <T, R> Flow<T>.mapIndexed(crossinline transform: suspend (T, Int) -> R): Flow<R> = flow {
        var index = 0
        collect { value ->
            emit(transform(value, index))
            index++
        }
    }

    private suspend fun readLogLines(
        shouldStream: Boolean,
        onProcess: (Process) -> Unit = {},
        onLogLine: suspend (String) -> Unit,
    ) {
        // Streaming gives "logcat -v printable -v year -v usec", and a dump appends " -d".
        val command = buildString {
            append("logcat -v printable -v year -v usec")
            if (!shouldStream) append(" -d")
        }

        val process = Runtime.getRuntime()
            .exec(command)
        // This is reported before reading starts, so the caller can kill a blocked reader.
        onProcess(process)

        try {
            process.inputStream.bufferedReader()
                .use { reader ->
                    try {
                        var line = reader.readLine()
                        while (line != null) {
                            // onLogLine suspends, so a slow collector pauses reading.
                            onLogLine(line)
                            line = reader.readLine()
                        }
                    } catch (_: IOException) {
                        // A failed read ends the stream quietly.
                    }
                }
        } finally {
            // Runs on normal end, read failure and cancellation alike, so the process never
            // outlives the read.
            process.destroy()
        }
    }

}
