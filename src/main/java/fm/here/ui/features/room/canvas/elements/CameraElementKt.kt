/*
 * Renders a board camera element as layers in a Box: avatar, live video texture, snap tutorial
 * overlay, network-trouble image, mute icon and audio visualizer, plus floating bubbles for
 * network warnings and mood and a snap lens popup menu. The TextureView listener writes its
 * SurfaceTexture into remembered state. The LaunchedEffect at the end watches that texture
 * together with the connection and video flags, and tells webRtc to start streaming, release the
 * surface or stop. Mood visibility is saved state that a timed effect clears after three seconds.
 * Highlighting the element in selectionState opens the lens menu, and dismissing the menu resets
 * the selection.
 */
package fm.here.ui.features.room.canvas.elements

import android.graphics.SurfaceTexture
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import fm.here.core.data.immutableListOf
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.room.data.NetworkState
import fm.here.design.R
import fm.here.design.components.Text
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.room.InfoBubble
import fm.here.design.media.Image
import fm.here.design.menus.BasicAnimatedMenu
import fm.here.design.menus.rememberGenericPopupPositionProvider
import fm.here.design.theme.ColorPalette
import fm.here.design.util.ScaledTextureView
import fm.here.design.util.applyListener
import fm.here.design.util.floatAbove
import fm.here.design.util.floatBelow
import fm.here.design.util.TopCenter
import fm.here.media.snap.data.Lens
import fm.here.ui.features.board.state.BoardViewportState.Companion.scaleToScreen
import fm.here.uibase.data.DpDensity
import fm.here.ui.features.board.toDp
import fm.here.uicore.util.crashContext
import kotlinx.coroutines.delay

/**
 * Draws the camera element content: the video feed, the avatar, the audio and network
 * indicators, the mood bubble and the snap lens menu.
 */
@Composable
internal fun CameraElementScope.CameraElementContent(element: BoardElement.Camera, modifier: Modifier = Modifier) {
    // Elements without a creator render nothing, because the avatar, audio level and network state
    // lookups are all keyed by the creator's id.
    val userId = element.createdBy ?: return
    val user = getUser(userId)

    // Filled and cleared by the TextureView listener below; the streaming effect at the end is
    // keyed on its value.
    val surfaceTextureState = remember { mutableStateOf<SurfaceTexture?>(null) }
    val surfaceTexture = surfaceTextureState.value
    val isStreaming = webRtc.isReceivingVideo(element)
    val isVideoOn = webRtc.isVideoOn(element)
    val isAudioOn = webRtc.isAudioOn(element)
    val shape = element.clipType.asShape()
    val networkState = webRtc.networkStateFor(userId)
    // Starts true only if the user has a mood at first composition; rememberSaveable keeps the
    // flag across recreation, so a mood already hidden by the timer stays hidden.
    val showMood = rememberSaveable { mutableStateOf(user?.mood != null) }
    // The lens menu needs all three: the element highlighted in the selection, video on, and at
    // least one lens available.
    val showSnapLenses = selectionState.isHighlighted(element.id) && isVideoOn && webRtc.snapLenses.isNotEmpty()
    // this.userId is the scope's user, so the tutorial pulses only on the viewer's own camera.
    val showSnapTutorial = webRtc.showSnapTutorial && this.userId == element.createdBy

    // While the tutorial shows, the value swings 0 to 1 and back, taking 600 ms each way;
    // otherwise it is a constant 0.
    val snapTutorialValue = if (showSnapTutorial) {
        val transition = rememberInfiniteTransition()
        val value by transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                tween(durationMillis = 600, easing = EaseInOut),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "snap tutorial animation",
        )
        value
    } else {
        0f
    }
    Box(modifier, contentAlignment = Alignment.TopStart) {
        // background
        Box(
            Modifier
                .crashContext("camera element content")
                .networkStateBorder(networkState, shape)
                .let { if (element.isMirrored) it.scale(-1f, 1f) else it }
                .let {
                    // Scale is 1 + 0.2 × value, so it grows to 1.2 at the peak; with the value at
                    // 0 it stays at 1.
                    if (webRtc.showSnapTutorial) {
                        it.graphicsLayer {
                            scaleX = (1 + .2f * snapTutorialValue)
                            scaleY = (1 + .2f * snapTutorialValue)
                        }
                    } else {
                        it
                    }
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // Avatar
            if (element.clipType != BoardElement.ClipType.BACKGROUND_REMOVAL || !isVideoOn) {
                // Drawn under the video feed, except for background-removal clips while video is
                // on.
                UserAvatar(
                    user,
                    Modifier
                        .crashContext("avatar")
                        .matchParentSize(),
                    shape = shape,
                )

            }
            // camera feed
            val streamingAlpha by animateFloatAsState(if (isStreaming) 1f else 0f)
            // The factory runs once, so the surface listener is attached a single time per view
            // instance.
            AndroidView(
                {
                    ScaledTextureView(it)
                        .apply {
                            // A non-opaque TextureView lets the avatar beneath show through
                            // transparent pixels and while the feed's alpha fades to 0.
                            isOpaque = false
                        }
                        .applyListener {
                            surfaceReady { texture ->
                                surfaceTextureState.value = texture

                            }
                            surfaceDestroyed {
                                // Clearing the texture makes the effect at the end call
                                // releaseSurface if video is still on.
                                surfaceTextureState.value = null
                                false
                            }
                        }
                },
                Modifier
                    .crashContext("camera feed")
                    .clip(shape)
                    .graphicsLayer { alpha = streamingAlpha },
            )
            // Snap tutorial statement ("Tap me for filters" w/ background)
            if (webRtc.showSnapTutorial) {
                Box(
                    Modifier
                        .matchParentSize()
                        .graphicsLayer {
                            // Overlay alpha follows the pulse, peaking at 0.75 when the value
                            // reaches 1.
                            alpha = 0.75f * snapTutorialValue
                        }
                        .background(ColorPalette.hereRed, shape),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Size is given as 24.dp converted to sp, so the rendered text keeps that dp
                    // size regardless of the user's font scale.
                    Text(
                        "Tap me for filters",
                        Modifier
                            .align(Alignment.Center)
                            .padding(8.dp),
                        fontSize = LocalDensity.current.run { 24.dp.toSp() },
                        fontWeight = FontWeight.W800,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            // technical difficulties image while the video is on and the network is critical
            AnimatedVisibility(
                isVideoOn && networkState == NetworkState.CRITICAL,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                // Covers the feed with the technical-difficulties asset, clipped to the element
                // shape, only while video is on and the network state is CRITICAL.
                Image(
                    config.assets.technicalDifficultiesImage,
                    null,
                    Modifier
                        .crashContext("technical difficulties")
                        .fillMaxSize()
                        .clip(shape),
                    contentScale = ContentScale.Crop,
                )
            }
        }

        // mute icon
        if (!isAudioOn) {
            // Sits in the outer Box, which is not mirrored, so a mirrored element moves the icon
            // to the bottom-right (bias 0.878) and flips it horizontally; otherwise it sits at the
            // bottom-left (bias -0.878).
            Image(
                painterResource(R.drawable.ic_mic_off),
                null,
                Modifier
                    .crashContext("mute icon")
                    .fillMaxSize(.135f)
                    .let { if (element.isMirrored) it.scale(-1f, 1f) else it }
                    .align(BiasAlignment(if (element.isMirrored) .878f else -.878f, .878f)),
            )

        }

        // audio visualizer
        if (isAudioOn && !isStreaming) {
            // Keying by userId discards the visualizer's composition state when the element's
            // creator changes.
            key(userId) {
                // Shown only while audio is on and no incoming video is being received.
                AudioLevelVisualizer(
                    webRtc.audioLevelFor(userId),
                    Modifier
                        .crashContext("audio visualizer")
                        .fillMaxSize(.2f)
                        .align(BiasAlignment(0f, .8f)),
                )
            }
        }

        // Read once into a local so both floating bubbles use the same viewport.
        val viewport = viewport
        // The 8.dp gap is converted into board units and then to Dp at density one, then the
        // bubble is scaled to screen from its top centre, keeping it attached below the element.
        AnimatedVisibility(
            showNetworkWarning(networkState),
            Modifier
                .crashContext("network warning")
                .floatBelow(viewport.toBoard(8.dp).toDp(DpDensity.One))
                .align(Alignment.BottomCenter)
                .scaleToScreen(viewport, TransformOrigin.TopCenter)
        ) {
            InfoBubble(contentPadding = PaddingValues(12.dp, 8.dp)) {
                // Compares the scope's user with the element's creator to choose the
                // own-connection message or the remote user's.
                if (this@CameraElementContent.userId == userId) {
                    OwnNetworkState(networkState)
                } else {
                    RemoteNetworkState(user, networkState)
                }
            }
        }

        // mood
        fm.here.design.util.AnimatedVisibility(
            user?.mood != null && showMood.value,
            user?.mood,
            Modifier
                .crashContext("mood")
                .floatAbove(viewport.toBoard(8.dp).toDp(DpDensity.One))
                .align(Alignment.TopCenter)
                .scaleToScreen(viewport, TransformOrigin(0.5f, 1f)),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // A corner radius of Float.MAX_VALUE is large enough to round the rectangle into a
            // pill for any text size.
            Text(
                it.toString(),
                Modifier
                    .drawBehind {
                        drawRoundRect(
                            Color.White,
                            cornerRadius = CornerRadius(Float.MAX_VALUE, Float.MAX_VALUE)
                        )
                    }
                    .padding(12.dp, 8.dp),
                color = Color.Black,
            )
        }

        // snap lenses
        val onDismiss = remember(this@CameraElementContent) { { selectionState.reset() } }
        // The menu is placed by the scope's BelowCameraElementStrategy.
        val popupProvider = rememberGenericPopupPositionProvider(immutableListOf(this@CameraElementContent.BelowCameraElementStrategy))
        // Dismissing the menu resets the selection, which clears the highlight and so sets
        // showSnapLenses to false; the remembered lambda stays the same while the scope is
        // unchanged.
        BasicAnimatedMenu(showSnapLenses, onDismiss, popupProvider) { transition ->
            transition.AnimatedVisibility(
                visible = { it },
                modifier = Modifier
                    .align(Alignment.BottomCenter),
                enter = fadeIn() + slideInVertically(),
                exit = fadeOut() + slideOutVertically(),
            ) {
                // Picking a lens, or null, is forwarded to webRtc.selectLens, and the pager shows
                // webRtc.selectedLens as the current choice.
                SnapLensPager(
                    webRtc.snapLenses,
                    webRtc.selectedLens,
                    remember(this@CameraElementContent) {
                        { lens: Lens? ->
                            webRtc.selectLens(lens)
                        }
                    }
                )
            }
        }

        // Restarts whenever the flag changes: a true value hides the mood after 3000 ms, and the
        // delay is cancelled if the content leaves composition first.
        LaunchedEffect(showMood.value) {
            if (showMood.value) {
                delay(3000)
                showMood.value = false
            }
        }
    }
    val connected = webRtc.isConnected
    // Reruns when the texture, the connection or the video flag changes, and branches on the
    // current texture state.
    LaunchedEffect(surfaceTexture, connected, isVideoOn) {
        when {
            // While disconnected, no streaming call is made at all.
            !connected -> Unit
            isVideoOn && surfaceTextureState.value != null -> {
                // requireNotNull cannot throw here because this branch already checked the state
                // for null.
                webRtc.startStreaming(element, requireNotNull(surfaceTextureState.value))
            }

            isVideoOn && surfaceTextureState.value == null -> {
                // Video is on but the view has no surface (not yet ready, or destroyed), so only
                // the surface is released.
                webRtc.releaseSurface(element)
            }

            else -> {
                // Reached only when connected with video off, whatever the surface state.
                webRtc.stopStreaming(element)
            }
        }
    }
}
