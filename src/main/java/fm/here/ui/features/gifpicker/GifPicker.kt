/*
 * Defines the contract of the gif picker screen for the Circuit library. State holds the data to
 * draw plus a send callback. UI passes Events back through that callback. Mode lists the picker
 * kinds, and Result is the Parcelable value handed back when the screen is popped.
 */
package fm.here.ui.features.gifpicker

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.ui.text.input.TextFieldValue
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import com.slack.circuit.runtime.screen.PopResult
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.emptyImmutableSet
import fm.here.core.features.giphy.data.GiphyResource
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet
import kotlinx.parcelize.Parcelize

object GifPicker {

  /**
   * Because send is a constructor property, it takes part in equals, so two states with the same
   * data but different callbacks compare unequal.
   */
  data class State(
    val trendingSearches: PersistentSet<String>,
    val searchQuery: TextFieldValue,
    val results: PersistentMap<String, GiphyResource>,
    val isLoading: Boolean,
    val isLoadingMore: Boolean,
    val mode: Mode,
    val showUnknownItems: Boolean,
    val send: (Event) -> Unit
  ) : CircuitUiState {

    companion object {
      /**
       * This is the baseline for copy(). Its send ignores every event, so a state derived from it
       * needs send replaced before events go anywhere.
       */
      val EMPTY = State(
          trendingSearches = emptyImmutableSet(),
          searchQuery = TextFieldValue(""),
          results = emptyImmutableMap(),
          isLoading = false,
          isLoadingMore = false,
          mode = Mode.GIF,
          showUnknownItems = false,
          send = {}
      )
    }
  }

  /**
   * Each event is passed to State.send. OnResourceClick carries the chosen GiphyResource, while
   * OnLastReached carries no data.
   */
  sealed interface Event : CircuitUiEvent {
    data class SetQuery(val searchQuery: TextFieldValue) : Event
    data class SetMode(val pickerMode: Mode) : Event
    data class OnResourceClick(val resource: GiphyResource) : Event
    data object OnLastReached : Event
  }

  enum class Mode {
    GIF,
    STICKER,
    TEXT,
    EMOJI;
  }

  @Parcelize
  data class Result(val giphyResource: GiphyResource) : PopResult
}
