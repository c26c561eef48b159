/*
 * Declares the contract between the flags presenter and its UI: the events the UI sends back, and
 * a State holding the flag list, a refreshing marker and the send callback. Each flag is a name
 * paired with a Value whose subtype decides how it is shown and whether it reports an override.
 */
package fm.here.advanced.features.config

import androidx.compose.runtime.Stable
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.data.emptyImmutableList
import kotlinx.collections.immutable.PersistentList
import kotlin.reflect.KClass

object FeatureFlags {
    sealed interface Event : CircuitUiEvent {
        data class OverrideBoolean(val name: String, val value: Boolean?) : Event
        data class OverrideInt(val name: String, val value: Int?) : Event
        data class OverrideString(val name: String, val value: String?) : Event

        data object Refresh : Event
        data object GoBack : Event
    }

    @Stable
    data class State(
        val flags: PersistentList<Pair<String, Value>>,
        val isRefreshing: Boolean,
        val send: (Event) -> Unit
    ) :
        CircuitUiState {
        companion object {
            /**
             * Empty list, not refreshing, and a send that drops every event, so it can stand in
             * before real data arrives.
             */
            val EMPTY = State(emptyImmutableList(), false) {}
        }

        @Stable
        sealed class Value {
            abstract val isOverridden: Boolean

            @Stable
            data class ReadonlyValue<out T : Any>(val value: T) : Value() {
                /**
                 * The setter is private and this class never assigns it, so read-only values
                 * always report not overridden.
                 */
                override var isOverridden: Boolean = false
                    private set

                override fun toString(): String = value.toString()
            }

            @Stable
            data class EnumValue<E : Enum<E>>(val value: E, val enumClass: KClass<E>, override val isOverridden: Boolean) : Value() {
                /**
                 * Shows the constant's name, so a constant DEBUG prints DEBUG.
                 */
                override fun toString(): String = value.name
            }

            @Stable
            data class BooleanValue(val value: Boolean, override val isOverridden: Boolean) : Value() {
                override fun toString(): String = value.toString()
            }
        }
    }
}
