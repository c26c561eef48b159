/*
 * Renders a board media-player element as either a tap-to-search placeholder or a running video
 * with overlays, depending on the MediaPlayerElementState it is given. In the video case,
 * everything shown is read from RoomMediaPlayerState: the web view, a buffering spinner, a
 * suggestions screen, and controls that appear only while the element is highlighted. User actions
 * flow back through method references on that same state object (tap, volume, seek, replay,
 * suggestion pick), or through the element state's openYouTubeSearch callback with the element id.
 * Every tap detector passes requireUnconsumed = false.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.inset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.webkit.WebViewFeature

import fm.here.core.data.BoardElementId
import fm.here.core.data.toUri
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.youtube.data.YouTubeVideoItem
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Icon
import fm.here.design.components.IconButton
import fm.here.design.components.Slider
import fm.here.design.components.Text
import fm.here.design.components.room.VolumeControl
import fm.here.design.gestures.detectTapGestures
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.Images
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.design.util.LocalDateTimeFormatter
import fm.here.design.util.floatAbove
import fm.here.design.util.floatBelow
import fm.here.ui.R
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.room.canvas.state.HereWebView
import fm.here.ui.features.room.canvas.state.RoomMediaPlayerState
import fm.here.uicore.config.Config

import kotlinx.collections.immutable.PersistentList

import kotlin.math.max

/**
 * Runs from halfBlack at the top to fully transparent at the bottom, so suggestion titles laid
 * over the top of a thumbnail stay readable while the lower part of the image shows through.
 */
private val SuggestionOverlayGradient =
    Brush.verticalGradient(listOf(ColorPalette.halfBlack, ColorPalette.halfBlack.copy(alpha = 0f)))

@Composable
internal fun MediaPlayerElementContent(
    state: MediaPlayerElementState,
    modifier: Modifier = Modifier,
) {
    val element = state.element
    // scale(-1f, 1f) flips horizontally around the centre. It is applied to the caller's modifier
    // before background and the children, so the whole player, including controls and text,
    // appears mirrored.
    val transform =
        if (element.isMirrored) {
            modifier.scale(-1f, 1f)
        } else {
            modifier
        }
    Box(
        modifier =
            transform.background(ColorPalette.darkPurple),
        contentAlignment = Alignment.TopStart,
    ) {
        // The element id comes from state.element, so the search callback in each branch always
        // targets the element being drawn, not whatever is currently selected.
        when (state) {
            is MediaPlayerElementState.NoVideo -> {
                YouTubeSearch(
                    config = state.config,
                    selection = state.selection,
                    onClick = { state.openYouTubeSearch(element.id) },
                )
            }
            is MediaPlayerElementState.Video -> {
                val videoState = state.state
                // The derived state reads selection.isHighlighted for this element. This
                // composable then recomposes only when that boolean flips, not on every selection
                // change. The remember has no keys, so the lambda keeps the state and element
                // captured at first composition.
                val showControls by
                    remember {
                        derivedStateOf { state.selection.isHighlighted(element.id) }
                    }
                // The pointerInput key is Unit, so the tap detector starts once and is never
                // restarted across recompositions.
                if (videoState.showWebView) {
                    HereWebView(
                        videoState,
                        Modifier.fillMaxSize().pointerInput(Unit) {
                            detectTapGestures(onTap = videoState::onVideoTap, requireUnconsumed = false)
                        },
                    )
                }

                // The spinner shows until the player reports initialized, and again whenever it
                // buffers afterwards. Either condition alone is enough.
                if (!videoState.initialized || videoState.isBuffering) {
                    CircularProgressIndicator(Modifier.align(Alignment.Center))
                }

                // A positive initialOffsetY of half the height starts the controls below their
                // resting place, so they rise while fading in and sink while fading out.
                AnimatedVisibility(
                    visible = showControls,
                    modifier = Modifier.floatAbove(16.dp).align(Alignment.TopStart),
                    enter = fadeIn() + slideInVertically(initialOffsetY = { it / 2 }),
                    exit = fadeOut() + slideOutVertically(targetOffsetY = { it / 2 }),
                ) {
                    VideoTopControls(videoState, element, state.openYouTubeSearch)
                }

                // Box children paint in declaration order. This overlay therefore covers the web
                // view, the spinner and the top controls, and matchParentSize stretches it over
                // the whole player. The seek bar, declared after it, can still paint above it.
                if (videoState.showYouTubeSuggestions) {
                    YouTubeSuggestions(
                        config = state.config,
                        selection = state.selection,
                        videoItems = videoState.suggestedVideos,
                        onVideoClick = videoState::onSuggestionSelected,
                        onReplayClick = videoState::replay,
                        onSearchClick = { state.openYouTubeSearch(element.id) },
                        modifier =
                            Modifier.background(ColorPalette.hereLightViolet)
                                .matchParentSize(),
                    )
                }

                // The seek bar needs both the player's showSeekBar flag and the highlight. The
                // negative offsets make it slide in the opposite direction from the top controls.
                AnimatedVisibility(
                    visible = videoState.showSeekBar && showControls,
                    modifier = Modifier.floatBelow(16.dp).align(Alignment.BottomStart),
                    enter = fadeIn() + slideInVertically(initialOffsetY = { -it / 2 }),
                    exit = fadeOut() + slideOutVertically(targetOffsetY = { -it / 2 }),
                ) {
                    VideoSeekBar(videoState)
                }
            }
        }
    }
}

/**
 * Builds the suggestions screen: a cropped background image, a centred title, a grid of up to
 * three thumbnails per row, and a row with search and replay actions. An empty list hides the grid
 * and switches the title to the empty-suggestions string, so search and replay remain as the only
 * actions.
 */
@Composable
internal fun YouTubeSuggestions(
    config: Config,
    selection: BoardSelectionState,
    videoItems: PersistentList<YouTubeVideoItem>,
    onVideoClick: (YouTubeVideoItem) -> Unit,
    onReplayClick: () -> Unit,
    onSearchClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        Image(
            source = config.assets.youTubeSuggestionsBackground,
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop,
        )

        // The content column is capped at 650.dp by 700.dp and centred. On large players the grid
        // does not grow past that box.
        Column(
            modifier =
                Modifier
                    .padding(16.dp)
                    .widthIn(max = 650.dp)
                    .heightIn(max = 700.dp)
                    .align(Alignment.Center),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val title =
                if (videoItems.isEmpty()) {
                    stringResource(R.string.room_youtube_empty_suggestions_title)
                } else {
                    stringResource(R.string.room_youtube_suggestions_title)
                }
            Text(
                text = title,
                modifier = Modifier.fillMaxWidth(),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            if (videoItems.isNotEmpty()) {
                // weight(1f, fill = false) lets this box shrink to the height left after the title
                // and action row. That height becomes maxHeight for the row count. For example,
                // 300.dp / 140.dp = 2.14 truncates to 2 rows, so at most six thumbnails show and
                // later items are dropped. Below 140.dp the quotient 0 is raised to 1 row.
                BoxWithConstraints(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .weight(1f, fill = false),
                ) {
                    // Rows of three, only as many as fit the available height (at least one).
                    val videoRows = videoItems.chunked(3).take(max(1, (maxHeight / 140.dp).toInt()))
                    Column(
                        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Rows are keyed by position and each tile by videoId. Per-tile
                        // composition state follows the video when the list reorders, rather than
                        // staying with the slot.
                        videoRows.forEachIndexed { index, videoRow ->
                            key(index) {
                                Row(
                                    modifier = Modifier.weight(1f, fill = false),
                                    horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    videoRow.forEach { video ->
                                        key(video.videoId) {
                                            // Tiles share the row width through weight without
                                            // being forced to fill it. They are clamped to
                                            // 80.dp–140.dp tall at a 1.5 width-to-height ratio, so
                                            // a 140.dp tile is 210.dp wide.
                                            YouTubeSuggestionItem(
                                                item = video,
                                                selection = selection,
                                                onClick = { onVideoClick(video) },
                                                modifier =
                                                    Modifier
                                                        .weight(1f, fill = false)
                                                        .heightIn(min = 80.dp, max = 140.dp)
                                                        .aspectRatio(1.5f),
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Keying the tap detectors on the selected element id restarts their gesture
            // coroutines whenever the board selection changes. Between restarts they keep calling
            // the callbacks captured when they last started.
            val id = selection.selectedElementId
            // The search and replay actions are plain rows with tap detectors rather than buttons,
            // placed side by side with a 16.dp gap.
            Row {
                Row(
                    modifier =
                        Modifier.pointerInput(id) {
                            detectTapGestures(onTap = { onSearchClick() }, requireUnconsumed = false)
                        },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.search, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    Text(
                        stringResource(R.string.room_youtube_suggestions_search),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Spacer(Modifier.width(16.dp))
                Row(
                    modifier =
                        Modifier.pointerInput(id) {
                            detectTapGestures(onTap = { onReplayClick() }, requireUnconsumed = false)
                        },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.replay, contentDescription = null)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        stringResource(R.string.room_youtube_suggestions_replay),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

/**
 * Draws one suggestion as a rounded thumbnail with its title over a top gradient. A tap on the
 * tile calls onClick, which YouTubeSuggestions wires to play that video.
 */
@Composable
private fun YouTubeSuggestionItem(
    item: YouTubeVideoItem,
    selection: BoardSelectionState,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val id = selection.selectedElementId
    // border comes before clip in the chain. The white outline is drawn with its own 8.dp rounded
    // shape, and clip then rounds the thumbnail and title layers to the same corners.
    Box(
        modifier =
            modifier
                .pointerInput(id) {
                    detectTapGestures(onTap = { onClick() }, requireUnconsumed = false)
                }.border(2.dp, ColorPalette.white, RoundedCornerShape(8.dp))
                .clip(RoundedCornerShape(8.dp)),
    ) {
        // Both the high and medium thumbnail URLs are handed to the multi-resolution source, in
        // that order, tagged as a room asset.
        Image(
            source =
                MediaSource.RemoteMultiRes(
                    item.thumbnailHigh.toUri(),
                    item.thumbnailMedium.toUri(),
                    assetType =
                        MediaSource.AssetType.RoomAsset,
                ),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop,
        )

        // background sits before matchParentSize and padding, so the gradient covers the full tile
        // while the text alone is inset by 8.dp. Titles longer than three lines are cut off.
        Text(
            text = item.videoTitle,
            modifier =
                Modifier
                    .background(SuggestionOverlayGradient)
                    .matchParentSize()
                    .padding(8.dp),
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 3,
        )
    }
}

/**
 * Lays out the top overlay: a white pill search button that reopens search for this element,
 * followed by a volume control.
 */
@Composable
private fun VideoTopControls(
    state: RoomMediaPlayerState,
    element: BoardElement,
    openYouTubeSearch: (BoardElementId) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        IconButton(
            onClick = { openYouTubeSearch(element.id) },
            modifier =
                Modifier.background(
                    ColorPalette.white,
                    Shapes.pill,
                ),
        ) {
            Icon(Icons.search, contentDescription = null)
        }

        Spacer(Modifier.width(8.dp))

        // The control reads state.volume and writes each new value straight back to it. It is
        // limited to 180.dp wide and 48.dp tall.
        VolumeControl(
            volume = state.volume,
            onVolumeSet = { state.volume = it },
            modifier = Modifier.sizeIn(maxWidth = 180.dp, maxHeight = 48.dp),
            collapsedColor = ColorPalette.herePurple,
            collapsedBackgroundColor = ColorPalette.white,
        )
    }
}

/**
 * Shows either a live badge or elapsed/total time, with a seek slider only for non-live videos.
 * requiredHeightIn enforces the 64.dp maximum even when the parent offers more or less.
 */
@Composable
private fun VideoSeekBar(
    state: RoomMediaPlayerState,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier =
            modifier
                .requiredHeightIn(max = 64.dp)
                .background(
                    ColorPalette.halfPurple,
                    RoundedCornerShape(16.dp),
                ).clip(RoundedCornerShape(16.dp))
                .padding(8.dp),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (state.isLive) {
                // Draws the live dot. On an 8.dp canvas the inset is minDimension / 8, which is
                // 1.dp per side, so the emerald circle is 6.dp wide and leaves a 1.dp white ring.
                Canvas(modifier = Modifier.size(8.dp)) {
                    drawCircle(ColorPalette.white)
                    inset(size.minDimension / 8f, size.minDimension / 8f) {
                        drawCircle(ColorPalette.hereEmerald)
                    }
                }

                Spacer(Modifier.width(8.dp))

                Text(
                    text = stringResource(R.string.room_media_player_live),
                    fontWeight = FontWeight.SemiBold,
                )
            } else {
                // The formatter comes from a composition local, so the surrounding theme decides
                // how durations are written. The total duration is formatted with an extra true
                // argument that the elapsed time does not get.
                val dateTimeFormatter = LocalDateTimeFormatter.current
                Text(
                    text = dateTimeFormatter.formatElapsedTime(state.currentPlayTimeDuration),
                    fontWeight = FontWeight.SemiBold,
                )

                Text(
                    text = "/ ${dateTimeFormatter.formatElapsedTime(state.videoDuration, true)}",
                )
            }
        }

        if (!state.isLive) {
            // The slider works in whole seconds. A 3m25.7s video gives a range of 0f..205f.
            // coerceAtLeast(0f) keeps the range end from going below its start when the duration
            // is negative. Each drag step reports a float second to playerProgressUpdated, and
            // release calls playerProgressChangeFinished.
            Slider(
                value = state.currentPlayTimeDuration.inWholeSeconds.toFloat(),
                onValueChange = { state.playerProgressUpdated(it) },
                valueRange = 0f..state.videoDuration.inWholeSeconds.toFloat().coerceAtLeast(0f),
                thumbColor = ColorPalette.hereRed,
                activeColor = ColorPalette.hereOffWhite,
                onValueChangeFinished = { state.playerProgressChangeFinished() },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Fills the element with a cropped background, a YouTube logo and a tap-to-search prompt. A tap
 * anywhere on the box calls onClick.
 */
@Composable
private fun YouTubeSearch(
    config: Config,
    selection: BoardSelectionState,
    onClick: () -> Unit,
) {
    val id = selection.selectedElementId
    Box(
        modifier =
            Modifier.pointerInput(id) {
                detectTapGestures(onTap = { onClick() }, requireUnconsumed = false)
            },
    ) {
        Image(
            source = config.assets.youTubeSearchBackground,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )

        Column(
            modifier = Modifier.align(Alignment.Center).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // The name is fully qualified because the imported design-system Image takes a
            // MediaSource, while this logo is a painter. fillMaxWidth(0.4f) sizes it to 40% of the
            // column's maximum width, and FillWidth scales its height to match.
            androidx.compose.foundation.Image(
                painter = Images.youTube,
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(0.4f),
                contentScale = ContentScale.FillWidth,
            )

            Spacer(Modifier.height(16.dp))

            Text(
                text = stringResource(R.string.room_youtube_tap_to_search),
                color = ColorPalette.halfWhite,
                fontSize = 48.sp,
                fontWeight = FontWeight.W700,
                textAlign = TextAlign.Center,
            )
        }
    }
}

// Web messaging between the player page and the app needs both WebView features.
internal val webFeaturesSupported by lazy {
    // lazy evaluates both feature checks on first read and then returns the cached result for the
    // rest of the process.
    WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER) &&
        WebViewFeature.isFeatureSupported(WebViewFeature.POST_WEB_MESSAGE)
}

@Preview
@Composable
fun MediaPlayerElementPreview() {
    PreviewSurface {
    }
}

@Preview
@Composable
fun MediaPlayerElementPreview_Suggested() {
    PreviewSurface {
    }
}
