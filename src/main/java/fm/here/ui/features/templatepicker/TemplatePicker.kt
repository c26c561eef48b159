/*
 * Holds the UI state and the user events for a Circuit screen that shows room templates by
 * category, with a search query and paged loading. The state carries a send callback, and the UI
 * passes each Event back through it.
 */
package fm.here.ui.features.templatepicker

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.data.BoardId
import fm.here.core.data.emptyImmutableList
import fm.here.core.features.templates.data.RoomTemplate
import fm.here.core.features.templates.data.RoomTemplateCategory
import fm.here.uicore.config.Config
import kotlinx.collections.immutable.PersistentList

object TemplatePicker {

  data class State(
    val config: Config,
    val categories: PersistentList<RoomTemplateCategory>,
    val chosenCategory: RoomTemplateCategory,
    val searchQuery: String,
    val loadingState: LoadingState,
    val templates: PersistentList<RoomTemplate>,
    val send: (Event) -> Unit,
  ) : CircuitUiState {

    sealed class LoadingState {

      data object Loading : LoadingState()
      data object LoadingMore : LoadingState()
      /**
       * None means no load is running, and endReached records whether more results can be
       * requested.
       */
      data class None(val endReached: Boolean) : LoadingState()
    }

    companion object {

      /**
       * Starts with no load running, endReached false and a send that does nothing, so events sent
       * before real state arrives are dropped.
       */
      val EMPTY: State = State(
        config = Config.EMPTY,
        categories = emptyImmutableList(),
        chosenCategory = RoomTemplateCategory.EMPTY,
        searchQuery = "",
        loadingState = LoadingState.None(false),
        templates = emptyImmutableList(),
        send = {},
      )
    }
  }

  sealed interface Event : CircuitUiEvent {

    data object OnRandomTemplateClick : Event
    data object OnNewbieTemplateClick : Event
    data class OnCategoryClick(val category: RoomTemplateCategory) : Event
    /**
     * Both fields are nullable, so whoever handles this event must allow for a missing id or name.
     */
    data class OnTemplateClick(val templateId: BoardId?, val templateName: String?) : Event
    data class UpdateSearchQuery(val searchQuery: String) : Event
    data object LoadMore : Event
    data object OnBackClick : Event
  }
}
