/*
 * Defines what the config screen's presenter and UI exchange: the events the UI sends back and the
 * immutable state it renders. State pairs each config name with a typed Value whose toString gives
 * the text the UI shows and edits, so a JSON-backed value is shown in its encoded form.
 */
package fm.here.advanced.features.config

import androidx.compose.runtime.Immutable
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.data.emptyImmutableList
import kotlinx.collections.immutable.PersistentList
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

object DynamicConfig {

    sealed interface Event : CircuitUiEvent {
        data object Restart : Event
        data object GoBack : Event
        /**
         * A null value carries no replacement; the UI sends null from its reset button to clear an
         * override.
         */
        data class OverrideString(val name: String, val value: String?) : Event
        data class OverrideInt(val name: String, val value: Int?) : Event
    }

    @Immutable
    data class State(
        val configValues: PersistentList<Pair<String, Value>>,
        val send: (Event) -> Unit,
    ) : CircuitUiState {

        companion object {

            /**
             * Starting state with no rows and a send that drops every event, as used by the
             * preview.
             */
            val EMPTY = State(
                configValues = emptyImmutableList(),
                send = {},
            )
        }

        sealed class Value {

            abstract val isOverridden: Boolean

            data class StringValue(
                val value: String,
                override val isOverridden: Boolean,
            ) : Value() {

                override fun toString() = value
            }

            data class IntValue(
                val value: Int,
                override val isOverridden: Boolean,
            ) : Value() {

                override fun toString() = "$value"
            }

            data class JsonStringValue<T>(
                val value: T,
                val serializer: KSerializer<T>,
                override val isOverridden: Boolean,
            ) : Value() {

                /**
                 * Encodes with the stored serializer, so the row shows JSON text, e.g. a list of
                 * the strings a and b appears as ["a","b"].
                 */
                override fun toString() = Json.encodeToString(serializer, value)
            }
        }
    }
}
