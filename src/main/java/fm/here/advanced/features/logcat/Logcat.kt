/*
 * Defines the log viewer's UI state and the events the UI sends back through send. The companion
 * helpers filter lines by message, tag or level name, ignoring case. They also fold a line into
 * the one before it when it continues the same entry.
 */
package fm.here.advanced.features.logcat

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.data.emptyImmutableList
import kotlinx.collections.immutable.PersistentList

object Logcat {
    data class State(
        val canGoBack: Boolean,
        val canLaunchAdjacent: Boolean,
        val filterBy: String,
        val enableDetailedLogging: Boolean,
        val filteredLogLines: PersistentList<LogLine> = emptyImmutableList(),
        val logLines: PersistentList<LogLine> = emptyImmutableList(),
        val send: (Event) -> Unit
    ) : CircuitUiState {
        companion object {
            /**
             * An empty filterBy matches every line, because contains with an empty string is
             * always true.
             */
            fun LogLine.matches(filterBy: String): Boolean {
                return message.contains(filterBy, true) ||
                        tag.contains(filterBy, true) ||
                        logLevelAsString.contains(filterBy, true)
            }

            fun LogLine.tryMergeWith(
                other: LogLine,
            ): LogLine? {
                // Only a line directly after this one may merge; any other index makes require
                // throw IllegalArgumentException.
                require(other.index == index + 1)

                // Not a continuation
                val hasEqualTimestamps = other.timestamp == timestamp
                val hasEqualTags = other.tag == tag
                val hasEqualLogLevels = logLevel == other.logLevel
                if (!hasEqualTimestamps || !hasEqualTags || !hasEqualLogLevels) {
                    return null
                }

                return copy(
                    index = other.index,
                    message = "$message\n${other.message}"
                )
            }

            val EMPTY = State(
                canGoBack = false,
                canLaunchAdjacent = false,
                filterBy = "",
                enableDetailedLogging = false,
                logLines = emptyImmutableList(),
                send = {}
            )
        }
    }

    sealed interface Event : CircuitUiEvent {
        data object Clear : Event
        data object Email : Event
        data object FinishActivity : Event
        data object GoBack : Event
        data object LaunchAdjacent : Event
        data class FilterBy(val value: String) : Event
        data class EnableDetailedLogging(val enable: Boolean) : Event
    }
}
