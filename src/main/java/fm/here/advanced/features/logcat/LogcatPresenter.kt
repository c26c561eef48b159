/*
 * Presents a live, filterable view of log lines from a LogcatRepository and handles the screen's
 * user events. A long-running effect collects new lines and either merges each into the last line
 * or appends it, keeping the full list and the filtered list in step. Filter changes rebuild the
 * filtered list from the full one. The Email event writes every line to a text file, zips it, and
 * hands it to an email composer via FileProvider. The Clear event empties both lists and the
 * repository.
 */
package fm.here.advanced.features.logcat

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.advanced.util.launchEmailComposer
import fm.here.advanced.util.zipTo
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.toImmutableList
import fm.here.core.prefs.StoredPrefs
import fm.here.uicore.navigation.launchAdjacent
import fm.here.uicore.util.canLaunchAdjacent
import fm.here.uicore.util.retainedFlowState
import java.io.File
import java.io.FileOutputStream
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LogcatPresenter(
    private val logcatRepository: LogcatRepository,
    private val navigator: Navigator,
    private val storedPrefs: StoredPrefs,
) : Presenter<Logcat.State> {

    @Composable override fun present(): Logcat.State {
        val context = LocalContext.current
        val coroutineScope = rememberCoroutineScope()
        // Back navigation is offered only when the screen is not hosted in its own LogcatActivity.
        val canGoBack = remember(context) { context.findActivity<LogcatActivity>() == null }
        // Adjacent launch is offered only when the host is some other activity that reports
        // canLaunchAdjacent; with no activity in the chain it is false.
        val canLaunchAdjacent = remember(context) {
            context.findActivity<Activity>()
                ?.let { it !is LogcatActivity && it.canLaunchAdjacent } ?: false
        }
        // Starts as null until the preference flow emits, which is why State receives
        // `enableDetailedLogging == true`.
        val enableDetailedLogging by retainedFlowState(null) { storedPrefs.enableDetailedLogging }
        var filterBy by remember { mutableStateOf("") }
        var filteredLogLines by remember { mutableStateOf(emptyImmutableList<LogLine>()) }
        var logLines by remember { mutableStateOf(emptyImmutableList<LogLine>()) }
        // Keyed on Unit, so collection starts once and lasts as long as this composition.
        LaunchedEffect(Unit) {
            // tryMergeWith yields a non-null line when the incoming line continues the previous
            // one; otherwise the incoming line is appended.
            logcatRepository.logLines().collect { logLine ->
                val mergedLogLine = logLines.lastOrNull()?.let { lastLogLine ->
                    with(Logcat.State) { lastLogLine.tryMergeWith(logLine) }
                }
                if (mergedLogLine != null) {
                    val mergedLogLines = logLines.dropLast(1) + mergedLogLine
                    // If the old last line was in the filtered list (same index), its merged form
                    // replaces it there. If it was not, the merged form is appended when it now
                    // matches. For example, with filter "abc", a last line "ab" that did not match
                    // can merge into "abc..." and be added.
                    val newFilteredLogLines = when {
                        filterBy.isBlank() -> mergedLogLines
                        filteredLogLines.lastOrNull()?.let {
                            it.index == logLines.last().index
                        } ?: false ->
                            filteredLogLines.dropLast(1) + mergedLogLine
                        with(Logcat.State) { mergedLogLine.matches(filterBy) } ->
                            filteredLogLines + mergedLogLine
                        else -> filteredLogLines
                    }
                    // The filtered list is assigned before the full list, and both are derived
                    // from the old full list read above.
                    filteredLogLines = newFilteredLogLines.toImmutableList()
                    logLines = mergedLogLines.toImmutableList()
                } else {
                    val appendedLogLines = logLines + logLine
                    filteredLogLines = when {
                        filterBy.isBlank() -> appendedLogLines
                        with(Logcat.State) { logLine.matches(filterBy) } -> filteredLogLines + logLine
                        else -> filteredLogLines
                    }.toImmutableList()
                    logLines = appendedLogLines.toImmutableList()
                }
            }
        }
        // FinishActivity uses `!!`, so it requires the presenter to run inside a LogcatActivity.
        return Logcat.State(
            canGoBack,
            canLaunchAdjacent,
            filterBy,
            enableDetailedLogging == true,
            filteredLogLines,
            logLines
        ) { event ->
            when (event) {
                is Logcat.Event.GoBack -> navigator.pop()
                is Logcat.Event.FinishActivity -> context.findActivity<LogcatActivity>()!!.finish()
                is Logcat.Event.LaunchAdjacent ->
                    navigator.apply { pop(); launchAdjacent(LogcatActivity::class) }
                is Logcat.Event.EnableDetailedLogging ->
                    storedPrefs.enableDetailedLogging.set(event.enable)
                is Logcat.Event.FilterBy -> {
                    // The filter is re-run over the whole full list, so lines that were hidden
                    // earlier can reappear.
                    filterBy = event.value
                    filteredLogLines = when {
                        filterBy.isBlank() -> logLines
                        else -> logLines.filter { with(Logcat.State) { it.matches(filterBy) } }
                    }.toImmutableList()
                    // Writes the current list back into its state.
                    logLines = logLines
                }
                is Logcat.Event.Email -> coroutineScope.launch {
                    // The attachment is rebuilt on every Email event, and the composer is launched
                    // only after saveTo has returned.
                    val emailAttachment = context.filesDir.resolve("problem_report.zip").also {
                        it.deleteOnExit()
                        saveTo(it)
                    }
                    context.launchEmailComposer(
                        "bugs@mail.example",
                        "Problem Report",
                        "Here is what happened: ",
                        listOf(
                            FileProvider.getUriForFile(
                                context,
                                "${context.packageName}.FileProvider",
                                emailAttachment
                            )
                        ),
                    )
                }
                is Logcat.Event.Clear -> coroutineScope.launch {
                    // UI state is cleared first, so the screen empties before the repository clear
                    // finishes.
                    filteredLogLines = emptyImmutableList()
                    logLines = emptyImmutableList()
                    logcatRepository.clear()
                }
            }
        }
    }

    private suspend fun saveTo(zipFile: File) {
        // The staging directory is the zip's sibling without the extension, for example
        // problem_report.zip becomes problem_report. It is wiped before use and again in finally.
        val zipDir = zipFile.resolveSibling(zipFile.nameWithoutExtension)
        zipDir.deleteRecursively()
        zipDir.mkdir()
        try {
            val zipNewlineBytes = "\n".toByteArray()
            FileOutputStream(File(zipDir, "logcat.txt")).use { fileOutputStream ->
                logcatRepository.allLogLines().collect { logLine ->
                    withContext(Dispatchers.IO) {
                        // Each line is written as its toString form followed by a newline, on the
                        // IO dispatcher.
                        fileOutputStream.write(logLine.toString().toByteArray())
                        fileOutputStream.write(zipNewlineBytes)
                    }
                }
            }
            // Runs after `use` has closed the stream, so logcat.txt is complete when it is zipped.
            zipDir.zipTo(zipFile)
        } finally {
            zipDir.deleteRecursively()
        }
    }
}

// Walks the ContextWrapper chain to the first context of type T, or null if there is none.
private inline fun <reified T : Context> Context.findActivity(): T? {
    var current: Context = this
    // The loop stops at the first context that is not a wrapper, and the starting context itself
    // counts as a match.
    while (current is ContextWrapper) {
        if (current is T) return current
        current = current.baseContext
    }
    return null
}
