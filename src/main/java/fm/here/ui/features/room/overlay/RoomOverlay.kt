/*
 * Lays out the in-room overlay: a fading lock icon placed relative to a tracked point, then a
 * column with the top bar, a network warning bubble and the bottom bar. The column fills a shared
 * mutable padding holder, and each bar takes only the sides it needs from it. Every user action
 * leaves through the single send callback. The preview builds placeholder board, selection,
 * head-hands, tool and WebRTC states, so the overlay can be drawn for a chosen configuration and
 * network state.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.base.data.UserId
import fm.here.core.data.BoardElementId
import fm.here.core.data.immutableListOf
import fm.here.core.data.immutableMapOf
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.room.data.NetworkState
import fm.here.core.features.room.data.RoomEvent
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.components.profile.UserSummary
import fm.here.design.components.room.InfoBubble
import fm.here.design.padding.consumeContentPadding
import fm.here.design.padding.plus
import fm.here.design.padding.rememberMutablePaddingValues
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.take
import fm.here.design.padding.union
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.ScreenPreviews
import fm.here.ui.R
import fm.here.ui.features.board.BoardLimits
import fm.here.ui.features.board.state.BoardToolsState
import fm.here.ui.features.board.state.PreviewViewportState
import fm.here.ui.features.board.state.rememberBoardElementsState
import fm.here.ui.features.board.state.rememberBoardSelectionState
import fm.here.ui.features.room.Room
import fm.here.ui.features.room.canvas.state.RoomWebRtcState
import fm.here.ui.features.room.canvas.state.rememberHeadHandsState
import fm.here.ui.features.room.canvas.state.rememberRoomWebRtcState
import fm.here.ui.features.room.overlay.tools.RoomCanvasTool
import fm.here.ui.features.room.webrtc.RoomWebRtc
import fm.here.uibase.data.PxDensity
import fm.here.uibase.util.toPx
import fm.here.uibase.util.roundToInt
import fm.here.uicore.util.crashContext

@Composable
fun RoomOverlay(
  overlayState: RoomOverlayState,
  webRtcState: RoomWebRtcState,
  topBarState: RoomTopBarState,
  send: (Room.Event) -> Unit,
  modifier: Modifier = Modifier,
) {
  Box(
    modifier = modifier,
    contentAlignment = Alignment.TopStart,
  ) {
    // derivedStateOf makes this Box recompose only when visibility flips between shown and hidden,
    // not on every alpha frame of the fade.
    val isLockVisible by remember {
      // Any alpha above zero shows the icon. At exactly zero the icon leaves composition entirely,
      // so it does not take part in layout.
      derivedStateOf { overlayState.lockAlpha.value.toFloat() > 0 }
    }
    if (isLockVisible) {
      Icon(
        painter = Icons.lock,
        contentDescription = null,
        modifier = Modifier
          .crashContext("lock")
          .size(64.dp)
          .offset { (overlayState.lockPosition - DpOffset(32.dp, 96.dp)).toPx(PxDensity(density).value).roundToInt() }
          .graphicsLayer { alpha = overlayState.lockAlpha.value.toFloat() },
      )
    }

    // The holder is remembered across recompositions and handed to consumeContentPadding below.
    // The two bars then read their own subsets of it through take.
    val contentPadding = rememberMutablePaddingValues()
    Column(
      modifier = Modifier
        .fillMaxSize()
        .consumeContentPadding(contentPadding),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // The top bar receives only the top and horizontal sides, leaving the bottom inset for the
      // bottom bar.
      RoomTopBar(
        state = topBarState,
        webRtcState = webRtcState,
        send = send,
        contentPadding = contentPadding.take(PaddingValuesSides.Top + PaddingValuesSides.Horizontal),
        modifier = Modifier.fillMaxWidth(),
      )

      // The bubble animates in only for POOR or CRITICAL. Any other network state hides it.
      AnimatedVisibility(
        visible = topBarState.networkState == NetworkState.POOR ||
          topBarState.networkState == NetworkState.CRITICAL,
      ) {
        InfoBubble {
          Text(
            text = when (topBarState.networkState) {
              // POOR gets its own message, and the else branch covers CRITICAL while the bubble is
              // visible.
              NetworkState.POOR -> stringResource(R.string.room_network_hang_on_poor)
              else -> stringResource(R.string.room_network_hang_on_terrible)
            },
            fontSize = 12.sp,
            fontWeight = FontWeight.W800,
          )
        }
      }

      // The weighted spacer absorbs all leftover height, which pins the bottom bar to the bottom
      // of the screen.
      Spacer(Modifier.weight(1f))

      // Only the bottom and horizontal sides are passed on, so the top inset used by the top bar
      // is not applied again here.
      val newContentPadding = contentPadding.take(PaddingValuesSides.Bottom + PaddingValuesSides.Horizontal)
      RoomBottomBar(
        overlayState = overlayState,
        // Add a little more bottom padding, just for the bottom bar
        contentPadding = (newContentPadding + PaddingValues(bottom = 8.dp)).union(PaddingValues(bottom = 12.dp)),
        send = send,
        modifier = Modifier.fillMaxWidth(),
      )
    }
  }
}

/**
 * By default the preview renders element tools with a good network, so the warning bubble stays
 * hidden. Passing POOR or CRITICAL shows it.
 */
@ScreenPreviews
@Composable
fun RoomOverlayPreview(
  configuration: RoomOverlayState.Configuration = RoomOverlayState.Configuration.ElementTools(
    BoardElementId.EMPTY,
    false,
    false,
    true,
  ),
  networkState: NetworkState = NetworkState.GOOD,
) {
  // Fixed ids let the selection step below target a known element.
  val cameraRoomElement = BoardElement.Camera.EMPTY.copy(
    id = BoardElementId("CAMERA_ELEMENT"),
  )
  val imageRoomElement = BoardElement.Image.EMPTY.copy(id = BoardElementId("IMAGE_ELEMENT"))
  val ownUser = UserSummary.EMPTY.copy(
    displayName = "S",
  )

  // All send lambdas in the preview are no-ops, so any events raised while it renders are dropped.
  val roomElementsState = rememberBoardElementsState(
    elements = immutableListOf(
      cameraRoomElement,
      imageRoomElement,
    ),
    limits = BoardLimits.EMPTY,
    showUnknownItems = false,
    userId = UserId.EMPTY,
    send = remember { { event -> } },
  )
  // The network map is keyed by UserId.EMPTY, the same user id given to the elements and
  // head-hands states.
  val webRtcState = rememberRoomWebRtcState(
    state = RoomWebRtc.State.EMPTY.copy(
      isConnected = true,
      networkStates = immutableMapOf((UserId.EMPTY to networkState)),
    ),
  )

  val selectionState = rememberBoardSelectionState(
    roomElementsState,
    true,
    send = remember { { event -> } },
  )
  // Long-pressing the image element selects it, which gives the element tools something to act on.
  // This runs on every recomposition of the preview.
  if (configuration is RoomOverlayState.Configuration.ElementTools) {
    selectionState.onLongPress(imageRoomElement, DpOffset.Zero)
  }

  val cameraState = PreviewViewportState()
  // In this stub tool state, selectTool and the gesture callbacks do nothing. The selected tool
  // therefore stays fixed to whatever the configuration implies.
  val tools = object : BoardToolsState<RoomCanvasTool> {
    override val toolRequiresGestures: Boolean = false
    // Draw maps to a red draw tool, HeadHands to a mitten hand, and Reactions to the reactions
    // tool. Default and ElementTools select no tool.
    override val selectedTool: RoomCanvasTool? = when (configuration) {
      is RoomOverlayState.Configuration.DrawTools -> {
        RoomCanvasTool.Draw(color = ColorPalette.hereRed)
      }

      is RoomOverlayState.Configuration.HeadHands -> {
        RoomCanvasTool.HeadHand(type = RoomEvent.HandPosition.HandType.Mitten)
      }

      is RoomOverlayState.Configuration.Reactions -> RoomCanvasTool.Reactions
      is RoomOverlayState.Configuration.Default,
      is RoomOverlayState.Configuration.ElementTools,
      -> null
    }

    override fun selectTool(tool: RoomCanvasTool?) {
    }

    override fun onToolGesture(event: PointerInputChange, density: Density) {
    }

    override fun onToolGestureEnd() {
    }
  }

  val headHandsState = rememberHeadHandsState(
    elements = roomElementsState,
    send = remember { { event -> } },
    present = emptyImmutableMap(),
    viewport = cameraState,
    userId = UserId.EMPTY,
  )

  // Both media buttons are disabled and the feed has no unread items, so only the configuration
  // varies between previews.
  val state = rememberRoomOverlayState(
    elements = roomElementsState,
    viewport = cameraState,
    headHands = headHandsState,
    selection = selectionState,
    tools = tools,
    send = remember { { event -> } },
    recentReactions = emptyImmutableList(),
    reactions = emptyImmutableMap(),
    membersCanAddContent = true,
    videoButtonState = VideoButtonState.Disabled,
    audioButtonState = AudioButtonState.Disabled,
    feedUnreadCount = 0,
    showSaveToDevice = true,
  )

  // The top bar gets the same networkState as the WebRTC map, so the bar and the bubble show
  // matching conditions.
  val topBarState = RoomTopBarState(
    networkState = networkState,
    presentUsers = immutableListOf(ownUser),
    chatUnreadCount = 0,
  )

  PreviewSurface(color = ColorPalette.hereLightBlue) {
    RoomOverlay(
      overlayState = state,
      webRtcState = webRtcState,
      topBarState = topBarState,
      send = remember { { _ -> } },
    )
  }
}
