/*
 * Keeps three shared composable lambdas: a purple search icon, a preview of YouTube suggestions
 * and a preview of the media player element. The suggestions preview builds board elements state
 * and selection state from empty config, limits and user id. It then fills nine placeholder videos
 * and passes the state and videos to YouTubeSuggestions with no-op callbacks.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import fm.here.base.data.UserId
import fm.here.core.data.BpSize
import fm.here.core.data.HttpsUrl
import fm.here.core.data.bp
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.toImmutableList
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.youtube.data.YouTubeVideoItem
import fm.here.design.components.Icon
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.ui.features.board.BoardLimits
import fm.here.ui.features.board.state.rememberBoardElementsState
import fm.here.ui.features.board.state.rememberBoardSelectionState
import fm.here.ui.features.room.canvas.layout.RoomElementPreview
import fm.here.uicore.config.Config
import kotlinx.datetime.Instant

@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletonsMediaPlayerElementKt` {
    internal val searchIcon: @Composable () -> Unit =
        composableLambdaInstance(549311214, false, @Composable {
            Icon(Icons.search, contentDescription = null, tint = ColorPalette.herePurple)
        }) as @Composable () -> Unit
    internal val youTubeSuggestionsPreview: @Composable () -> Unit =
        composableLambdaInstance(-2025074742, false, @Composable {
            val config = Config.EMPTY
            val elements = emptyImmutableList<BoardElement>()
            val limits = BoardLimits.EMPTY
            val userId = UserId.EMPTY
            // This has to be remembered first because rememberBoardSelectionState below takes it
            // as input. The no-op callback means nothing the preview raises is handled.
            val elementsState = rememberBoardElementsState(elements, limits, false, userId, {
                // no-op
            })
            val selectionState = rememberBoardSelectionState(elementsState, false, send = {
                // no-op
            })
            // A capacity of 9 matches the loop bound, so the list fills without growing. Each item
            // uses its index as the video id, giving the ids "0" through "8", and has empty
            // thumbnail URLs.
            val youTubeVideoItems = ArrayList<YouTubeVideoItem>(9)
            var i = 0
            while (i < 9) {
                val index = i
                youTubeVideoItems.add(
                    YouTubeVideoItem(
                        publishedAt = Instant.DISTANT_PAST, videoId = index.toString(), videoTitle = "Video title that is at least 3 lines long",
                        thumbnailLow = HttpsUrl.EMPTY,
                        thumbnailMedium = HttpsUrl.EMPTY,
                        thumbnailHigh = HttpsUrl.EMPTY
                    )
                )
                i++
            }
            // The nine items are turned into an immutable list before they reach
            // YouTubeSuggestions.
            val videos = youTubeVideoItems.toImmutableList()
            // All three callbacks do nothing, so any interaction in this preview has no effect.
            YouTubeSuggestions(config, selectionState, videos, {
                // no-op
            }, {
                // no-op
            }, {
                // no-op
            })
        }) as @Composable () -> Unit
    internal val mediaPlayerPreview: @Composable () -> Unit =
        composableLambdaInstance(-743332090, false, @Composable {
            // The EMPTY media player is shown with only its size changed, to 400 by 300 bp.
            RoomElementPreview(BoardElement.MediaPlayer.EMPTY.copy(size = BpSize(400.bp, 300.bp)))
        }) as @Composable () -> Unit
}
