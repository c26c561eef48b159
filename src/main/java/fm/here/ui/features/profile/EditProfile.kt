/*
 * Defines the contract between a profile-editing screen's UI and its presenter, using the Circuit
 * library. The UI reports user actions as Event values through the State's send callback. The
 * presenter answers with State snapshots that hold the editable field values.
 */
package fm.here.ui.features.profile

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.features.profile.data.Mood
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.Username
import fm.here.design.media.MediaSource

object EditProfile {
  /**
   * Each Set* event carries the new text for one field as a plain String, while the remaining
   * events carry no data.
   */
  sealed interface Event : CircuitUiEvent {
    data class SetDisplayName(val value: String) : Event
    data class SetUsername(val value: String) : Event
    data class SetBio(val value: String) : Event
    data class SetPronouns(val value: String) : Event
    data object EditAvatar : Event
    data object EditBackground : Event
    data object EditMood : Event
    data object Save : Event
    data object GoBack : Event
    data object ClearErrors : Event
  }

  /**
   * The profile field is null in EMPTY, and the edited values sit in separate fields beside it.
   */
  data class State(
    val profile: UserProfile?,
    val canSave: Boolean,
    val isSaving: Boolean,

    val displayName: String,
    val username: Username,
    val bio: String,
    val pronouns: String,

    val mood: Mood?,
    val avatar: MediaSource?,
    val background: MediaSource?,

    val hasErrors: Boolean,
    val send: (Event) -> Unit,
  ) : CircuitUiState {
    companion object {
      /**
       * Any event sent through EMPTY is dropped, because its send callback does nothing.
       */
      val EMPTY = State(
        profile = null,
        canSave = false,
        isSaving = false,

        displayName = "",
        username = Username.Unchanged(""),
        bio = "",
        pronouns = "",

        mood = null,
        avatar = null,
        background = null,

        hasErrors = false,
        send = {},
      )
    }
  }
}
