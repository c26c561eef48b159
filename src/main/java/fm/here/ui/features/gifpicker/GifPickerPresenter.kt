/*
 * Runs a Circuit GIF picker sheet. present() keeps retained state for the query, mode, loading
 * flags and results keyed by resource id, and returns it with an event sink. A LaunchedEffect
 * watches the mode and the debounced query text. It reloads the first page for each distinct pair,
 * then waits for isLoadingMore to turn true before fetching further pages. loadContent picks a
 * repository call from the mode and whether the query is blank, using the count of loaded results
 * as the offset. Clicking a resource pops the navigator with that resource as the result.
 */
package fm.here.ui.features.gifpicker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.text.input.TextFieldValue
import com.slack.circuit.retained.produceRetainedState
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.util.interleave
import fm.here.core.config.FeatureFlags
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.core.features.giphy.GiphyRepository
import fm.here.core.features.giphy.data.GiphyResource
import fm.here.core.features.giphy.data.GiphyResource.Text
import fm.here.core.features.giphy.data.GiphyResource.Unknown
import fm.here.ui.features.gifpicker.GifPicker.Event
import fm.here.ui.features.gifpicker.GifPicker.Mode
import fm.here.ui.features.gifpicker.GifPicker.State
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

class GifPickerPresenter(
    private val featureFlags: FeatureFlags,
    private val giphyRepository: GiphyRepository,
    private val navigator: Navigator,
    private val screen: GifPickerSheet,
) : Presenter<State> {
    @Composable
    override fun present(): State {
        // Starts empty and is filled from the repository with blank entries removed; if the call
        // fails it stays empty.
        val trendingSearches by produceRetainedState(emptyImmutableSet<String>()) {
            giphyRepository
                .getTrendingSearches()
                .onSuccess { trendingSearches ->
                    value =
                        trendingSearches
                            .filter { it.isNotBlank() }
                            .toImmutableSet()
                }
        }

        var searchQuery by rememberRetained { mutableStateOf(TextFieldValue("")) }

        var mode by rememberRetained { mutableStateOf(screen.mode) }

        var isLoading by rememberRetained { mutableStateOf(false) }
        var isLoadingMore by rememberRetained { mutableStateOf(false) }

        // Keyed by id, so a later page holding an id already present replaces that entry rather
        // than adding a duplicate.
        var results by rememberRetained { mutableStateOf(emptyImmutableMap<String, GiphyResource>()) }

        val showUnknownItems by featureFlags.showUnknownItems.collectAsState()

        val filteredTrendingSearches by
            remember {
                // Recomputes when searchQuery or trendingSearches change. For example, with
                // trending {"cats","dogs"}, the text "ca" gives {"cats"} and "x" matches nothing,
                // so it falls back to the full set. An empty text is contained in every entry, so
                // it also gives the full set.
                derivedStateOf {
                    val text = searchQuery.text
                    // Don't filter items that have the full string.
                    if (trendingSearches.contains(text)) {
                        trendingSearches
                    } else {
                        trendingSearches
                            .filter { it.contains(text) }
                            .toImmutableSet()
                            .ifEmpty { trendingSearches }
                    }
                }
            }

        LaunchedEffect(Unit) {
            // A blank query passes the debounce at once, so clearing the field reloads trending
            // without delay; other text waits 300 ms. collectLatest cancels the previous pair's
            // load and its paging collector when a new pair arrives.
            snapshotFlow { mode }
                .combine(
                    snapshotFlow { searchQuery.text }
                        .debounce { if (it.isBlank()) 0 else 300 },
                ) { mode, query -> mode to query }
                .distinctUntilChanged()
                .collectLatest { (mode, query) ->
                    isLoading = true
                    // Passing an empty list makes the offset zero, so this is always the first
                    // page.
                    loadContent(mode, query, emptyList()).onSuccess {
                        isLoading = false
                        isLoadingMore = false
                        // Replaces rather than merges, so a new mode or query starts a fresh list.
                        results =
                            it
                                .associateBy { it.id }
                                .toImmutableMap()

                        // Stays suspended while this pair is current. Each time isLoadingMore
                        // becomes true, one page is loaded at offset results.size. Repeated
                        // OnLastReached events during a load leave the flag true and do not start
                        // another request.
                        snapshotFlow { isLoadingMore }
                            .filter { it }
                            .collect {
                                loadContent(mode, query, results.values).onSuccess {
                                    isLoadingMore = false
                                    results =
                                        results
                                            .plus(it.associateBy { it.id })
                                            .toImmutableMap()
                                }.onFailure { isLoadingMore = false }
                            }
                    }.onFailure {
                        // No paging collector is started here, and distinctUntilChanged means the
                        // same pair is not reloaded until the mode or query changes.
                        isLoading = false
                    }
                }
        }

        fun eventSink(event: Event) {
            when (event) {
                is Event.SetQuery -> {
                    searchQuery = event.searchQuery
                }
                is Event.SetMode -> {
                    // Selecting the current mode again is ignored, so the loaded results are kept.
                    // A real switch clears them while the new mode loads.
                    if (mode != event.pickerMode) {
                        mode = event.pickerMode
                        results = emptyImmutableMap()
                    }
                }
                is Event.OnLastReached -> {
                    isLoadingMore = true
                }
                is Event.OnResourceClick -> {
                    // Closes the sheet and hands the chosen resource back to the caller.
                    navigator.pop(
                        GifPicker.Result(event.resource),
                    )
                }
            }
        }

        // send is bound to the local eventSink, which writes the retained state variables above.
        return State(
            trendingSearches = filteredTrendingSearches,
            searchQuery = searchQuery,
            results = results,
            isLoading = isLoading,
            isLoadingMore = isLoadingMore,
            mode = mode,
            showUnknownItems = showUnknownItems,
            send = ::eventSink,
        )
    }

    /**
     * The offset for every call is the number of results already loaded, so an empty collection
     * requests the first page.
     */
    private suspend fun loadContent(
        mode: Mode,
        searchQuery: String,
        results: Collection<GiphyResource>,
    ): Result<List<GiphyResource>> =
        when (mode) {
            Mode.GIF ->
                if (searchQuery.isBlank()) {
                    giphyRepository.trendingGifs(offset = results.size)
                } else {
                    giphyRepository.searchGifs(searchQuery, offset = results.size)
                }
            Mode.STICKER ->
                if (searchQuery.isBlank()) {
                    giphyRepository.trendingStickers(offset = results.size)
                } else {
                    giphyRepository.searchStickers(searchQuery, offset = results.size)
                }
            Mode.TEXT ->
                if (searchQuery.isBlank()) {
                    giphyRepository.trendingText(offset = results.size)
                } else {
                    // Text search pages two endpoints whose items are mixed in one list, so the
                    // offset is split by kind. For example, 30 loaded results with 12 animated
                    // give searchText offset 18 and animateText offset 12.
                    val animatedTextCount = results.count { it.isAnimatedText() }

                    // Search both endpoints and merge results.
                    coroutineScope {
                        listOf(
                            async {
                                giphyRepository.searchText(
                                    query = searchQuery,
                                    offset = results.size - animatedTextCount,
                                )
                            },
                            async {
                                giphyRepository.animateText(
                                    query = searchQuery,
                                    offset = animatedTextCount,
                                )
                            },
                        ).awaitAll()
                            .let { outcomes ->
                                when {
                                    // A failure is returned only when both calls fail. If one
                                    // succeeds, its list is kept, the failure is dropped, and the
                                    // lists are combined with interleave.
                                    outcomes.all { it.isFailure } -> outcomes.first()
                                    else ->
                                        Result.success(
                                            outcomes
                                                .mapNotNull { it.getOrNull() }
                                                .interleave(),
                                        )
                                }
                            }
                    }
                }
            // Emoji mode ignores the query and always pages trending emoji.
            Mode.EMOJI -> giphyRepository.trendingEmoji(offset = results.size)
        }

    companion object {
        /**
         * True only for a Text or Unknown resource whose isDynamic is true; every other resource
         * counts as non-animated.
         */
        fun GiphyResource.isAnimatedText() =
            (this as? Text)?.isDynamic == true ||
                (this as? Unknown)?.isDynamic == true
    }
}
