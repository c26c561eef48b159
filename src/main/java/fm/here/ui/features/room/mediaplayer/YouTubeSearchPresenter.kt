/*
 * Turns a search query into paged YouTube results and returns a chosen video to the caller.
 * present keeps the query in retained state, so it outlives recomposition. A derived state re-runs
 * searchVideos only when that query changes. Events either replace the query or pop the navigator
 * with a result tagged with the sheet's roomElementId.
 */
package fm.here.ui.features.room.mediaplayer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.core.features.youtube.YouTubeSearchRepository
import fm.here.core.features.youtube.data.toSearchResult
import fm.here.uicore.config.Config

class YouTubeSearchPresenter(
    private val config: Config,
    private val navigator: Navigator,
    private val screen: YouTubeSearchSheet,
    private val youTubeSearchRepository: YouTubeSearchRepository,
) : Presenter<YouTubeSearch.State> {

    @Composable
    override fun present(): YouTubeSearch.State {
        val query = rememberRetained { mutableStateOf("") }

        val searchResults by rememberRetained {
            // Reading query.value inside derivedStateOf makes each Search event start a fresh
            // repository call; the first call gets the initial empty string.
            derivedStateOf { youTubeSearchRepository.searchVideos(query.value) }
        }

        return YouTubeSearch.State(
            config,
            query.value,
            searchResults,
        ) { event ->
            when (event) {
                is YouTubeSearch.Event.Search -> query.value = event.query
                is YouTubeSearch.Event.OnVideoClicked -> navigator.pop(
                    YouTubeSearch.Result(
                        event.videoItem.toSearchResult(screen.roomElementId),
                    ),
                )
            }
        }
    }
}
