/*
 * Describes the state and events of a screen that lists stored preferences and edits them. State
 * holds name/value pairs. Each value carries an updateAction that turns a new value into an Event,
 * and the UI passes that Event to send. Values come in string, boolean and int kinds, each
 * nullable.
 */
package fm.here.advanced.features.prefs

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState

import fm.here.core.data.emptyImmutableList

import kotlinx.collections.immutable.PersistentList

object StoredPrefs {

  data class State(
    val prefs: PersistentList<Pair<String, Value>>,
    val send: (Event) -> Unit,
  ) : CircuitUiState {

    /**
     * The kind of a value decides the type its updateAction accepts, so each edit stays typed to
     * its pref.
     */
    sealed interface Value {
      data class StringValue(
        val value: String?,
        val updateAction: (String?) -> StoredPrefs.Event,
      ) : Value {
        /**
         * Shows the raw value, so a null value renders as the text "null".
         */
        override fun toString(): String {
          return value.toString()
        }
      }

      data class BooleanValue(
        val value: Boolean?,
        val updateAction: (Boolean?) -> StoredPrefs.Event,
      ) : Value {
        override fun toString(): String {
          return value.toString()
        }
      }

      data class IntValue(
        val value: Int?,
        val updateAction: (Int?) -> StoredPrefs.Event,
      ) : Value {
        override fun toString(): String {
          return value.toString()
        }
      }
    }

    companion object {
      /**
       * Starting state with no prefs, whose send ignores every event.
       */
      val EMPTY = State(
        prefs = emptyImmutableList(),
        send = {},
      )
    }
  }

  /**
   * Setters accept null, which removes the stored pref.
   */
  sealed interface Event : CircuitUiEvent {
    /**
     * GoBack carries no value. Each of the other events sets one stored pref.
     */
    data object GoBack : Event
    data class SetEnvironmentId(val value: String?) : Event
    data class SetSnapTutorialShown(val value: Boolean?) : Event
    data class SetSignInWithEmailLinkAddress(val value: String?) : Event
    data class SetLastConfigUserJson(val value: String?) : Event
    data class SetLastFlexibleVersion(val value: String?) : Event
    data class SetDetailedLogging(val value: Boolean?) : Event
  }
}
