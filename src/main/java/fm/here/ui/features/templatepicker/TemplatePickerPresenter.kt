/*
 * Drives the template picker screen. It keeps the chosen category, search query, loading status
 * and fetched result pages as retained state, flattens the pages into one template list, and hands
 * the UI a state object with an event callback. Changing the category or the query restarts the
 * search at page 1, and LoadMore events append the next page through loadMore. Clicking a
 * template, the newbie room or the random option navigates to FinalizeNewRoomScreen, which gets a
 * group id or a member set depending on the screen variant.
 */
package fm.here.ui.features.templatepicker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter

import fm.here.base.coroutines.mapState
import fm.here.core.data.BoardId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.immutableListOf
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableSet
import fm.here.core.features.templates.RoomTemplatesRepository
import fm.here.core.features.templates.data.RoomTemplateCategory
import fm.here.core.features.templates.data.RoomTemplatesPage
import fm.here.ui.features.createroom.FinalizeNewRoomScreen
import fm.here.uicore.config.Config
import fm.here.uicore.util.rememberStateFlowAsState

import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.launch

/**
 * The screen variant decides whether the new room is tied to a group or to a set of members, and
 * config supplies the newbie room id.
 */
class TemplatePickerPresenter(
    private val config: Config,
    private val navigator: Navigator,
    private val screen: TemplatePickerScreen,
    private val templatesRepository: RoomTemplatesRepository,
) : Presenter<TemplatePicker.State> {
    @Composable
    override fun present(): TemplatePicker.State {
        val scope = rememberCoroutineScope()

        // rememberRetained keeps these four states across recompositions and configuration
        // changes, so a rotation neither refetches nor resets the query.
        val selectedCategory = rememberRetained { mutableStateOf(RoomTemplateCategory.ALL) }
        val loadingState = rememberRetained {
            mutableStateOf<TemplatePicker.State.LoadingState>(TemplatePicker.State.LoadingState.Loading)
        }
        val searchQuery = rememberRetained { mutableStateOf("") }
        // Holds each fetched page in fetch order. The first-page search replaces the list, and
        // loadMore appends to it.
        val pages = rememberRetained { mutableStateOf<PersistentList<RoomTemplatesPage>>(emptyImmutableList()) }

        // Recomputes only when pages changes. For example, pages of 20 and 5 templates give one
        // list of 25, in page order.
        val templates = remember {
            derivedStateOf {
                pages.value
                    .flatMap { it.templates }
                    .toImmutableList()
            }
        }

        // Holds the highest page number fetched so far, or 0 when nothing is loaded. With pages 1
        // and 2 loaded it is 2, so the next loadMore asks for page 3. After a failed first search
        // it stays 0, so loadMore retries page 1.
        val lastPage = remember {
            derivedStateOf {
                pages.value.maxByOrNull { it.page }?.page ?: 0
            }
        }

        // Puts ALL first and then the repository's categories sorted by order. Because they are
        // joined into a set, a repository entry equal to ALL is not repeated. A null result leaves
        // just ALL.
        val categories = rememberStateFlowAsState {
            templatesRepository.observeCategories()
                .mapState {
                    (setOf(RoomTemplateCategory.ALL) + it.result.orEmpty().sortedBy { it.order })
                        .toImmutableList()
                }
        }

        // Keyed on both values, so changing either one cancels a running search and starts a new
        // one. Loading and pages are reset first so results for the old filter are not shown
        // during the fetch.
        LaunchedEffect(selectedCategory.value, searchQuery.value) {
            loadingState.value = TemplatePicker.State.LoadingState.Loading
            pages.value = emptyImmutableList()

            // Passes null instead of a category name when ALL is chosen.
            templatesRepository.searchTemplates(
                query = searchQuery.value,
                page = 1,
                category = selectedCategory.value.takeIf { !it.isAllCategory }?.name,
            ).onSuccess { response ->
                loadingState.value = TemplatePicker.State.LoadingState.None(
                    endReached = response.templates.isEmpty(),
                )

                pages.value = immutableListOf(response)
            }.onFailure {
                // On failure endReached stays false and pages stay empty. This lets a later LoadMore
                // retry.
                loadingState.value = TemplatePicker.State.LoadingState.None(endReached = false)
            }
        }

        return TemplatePicker.State(
            config = config,
            categories = categories.value,
            chosenCategory = selectedCategory.value,
            searchQuery = searchQuery.value,
            loadingState = loadingState.value,
            templates = templates.value,
        ) { event ->
            when (event) {
                is TemplatePicker.Event.LoadMore -> {
                    // lastPage and the category are read when the event arrives. loadMore itself
                    // rejects overlapping loads.
                    scope.launch {
                        loadMore(loadingState, searchQuery, pages, lastPage.value, selectedCategory.value)
                    }
                }

                is TemplatePicker.Event.OnBackClick -> {
                    navigator.pop()
                }

                is TemplatePicker.Event.OnNewbieTemplateClick -> {
                    // The newbie option uses config.newbieRoomId as the template and gives no
                    // template name.
                    navigator.goTo(
                        when (screen) {
                            is TemplatePickerScreen.ForGroup -> {
                                FinalizeNewRoomScreen(
                                    groupId = screen.groupId,
                                    templateId = BoardId(config.newbieRoomId),
                                    templateName = null,
                                )
                            }

                            is TemplatePickerScreen.Standalone -> {
                                FinalizeNewRoomScreen(
                                    memberIds = screen.memberIds.toImmutableSet(),
                                    templateId = BoardId(config.newbieRoomId),
                                    templateName = null,
                                )
                            }
                        },
                    )
                }

                is TemplatePicker.Event.OnTemplateClick -> {
                    navigator.goTo(
                        when (screen) {
                            is TemplatePickerScreen.ForGroup -> {
                                FinalizeNewRoomScreen(
                                    groupId = screen.groupId,
                                    templateId = event.templateId,
                                    templateName = event.templateName,
                                )
                            }

                            is TemplatePickerScreen.Standalone -> {
                                FinalizeNewRoomScreen(
                                    memberIds = screen.memberIds.toImmutableSet(),
                                    templateId = event.templateId,
                                    templateName = event.templateName,
                                )
                            }
                        },
                    )
                }

                is TemplatePicker.Event.OnCategoryClick -> {
                    selectedCategory.value = event.category
                }

                is TemplatePicker.Event.UpdateSearchQuery -> {
                    searchQuery.value = event.searchQuery
                }

                is TemplatePicker.Event.OnRandomTemplateClick -> {
                    // Tries the repository's random template first. If that fails, it picks one of
                    // the already loaded templates. If that list is also empty, nothing happens.
                    scope.launch {
                        val result = templatesRepository.fetchRandomTemplate()
                        result
                            .onSuccess { template ->
                                navigator.goTo(
                                    when (screen) {
                                        is TemplatePickerScreen.ForGroup -> {
                                            FinalizeNewRoomScreen(
                                                groupId = screen.groupId,
                                                templateId = template.roomId,
                                                templateName = template.name,
                                            )
                                        }

                                        is TemplatePickerScreen.Standalone -> {
                                            FinalizeNewRoomScreen(
                                                memberIds = screen.memberIds.toImmutableSet(),
                                                templateId = template.roomId,
                                                templateName = template.name,
                                            )
                                        }
                                    },
                                )
                            }
                        // Fall back to a random template from the already loaded ones.
                        if (
                            result.isFailure &&
                            templates.value.isNotEmpty()
                        ) {
                            // Safe from an empty-list exception because the condition above
                            // requires at least one loaded template.
                            templates.value.random().let { template ->
                                navigator.goTo(
                                    when (screen) {
                                        is TemplatePickerScreen.ForGroup -> {
                                            FinalizeNewRoomScreen(
                                                groupId = screen.groupId,
                                                templateId = template.roomId,
                                                templateName = template.name,
                                            )
                                        }

                                        is TemplatePickerScreen.Standalone -> {
                                            FinalizeNewRoomScreen(
                                                memberIds = screen.memberIds.toImmutableSet(),
                                                templateId = template.roomId,
                                                templateName = template.name,
                                            )
                                        }
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the page after lastPage for the current query and category, and appends it to pages.
     * The LoadingMore value doubles as a marker: a first-page reset in the meantime replaces it,
     * and the result is then dropped.
     */
    private suspend fun loadMore(
        loadingState: MutableState<TemplatePicker.State.LoadingState>,
        searchQuery: MutableState<String>,
        pages: MutableState<PersistentList<RoomTemplatesPage>>,
        lastPage: Int,
        selectedCategory: RoomTemplateCategory,
    ) {
        // Runs only from a None state. While the first page or another page is loading, the call
        // returns at once, so repeated LoadMore events don't overlap.
        if (loadingState.value !is TemplatePicker.State.LoadingState.None) return

        // Set before suspending, so any concurrent call hits the guard above and returns.
        loadingState.value = TemplatePicker.State.LoadingState.LoadingMore
        templatesRepository.searchTemplates(
            query = searchQuery.value,
            page = lastPage + 1,
            category = selectedCategory.takeIf { !it.isAllCategory }?.name,
        )
            .also {
                // Drop the result if loading was reset in the meantime.
                if (loadingState.value != TemplatePicker.State.LoadingState.LoadingMore) return
            }
            .onSuccess { page ->
                loadingState.value = TemplatePicker.State.LoadingState.None(endReached = page.templates.isEmpty())
                // Appends the new page to the existing ones. With pages 1 and 2 present, page 3
                // becomes the third entry, and lastPage then derives to 3.
                pages.value =
                    (pages.value + page)
                        .toImmutableList()
            }.onFailure {
                // Pages stay as they were and endReached stays false, so the next LoadMore
                // requests the same page number again.
                loadingState.value = TemplatePicker.State.LoadingState.None(endReached = false)
            }
    }
}
