/*
 * Renders the skin picker as a mock chat above a draggable bottom sheet of skin options. The
 * sheet's height comes from an AnchoredDraggableState. onSizeChanged sets its anchors at 20%, 50%
 * and 80% of the scaffold height, and the bottom bar's layout modifier reads the drag offset on
 * every layout pass. The selected tab and the drag state are held with rememberRetained. The
 * user's back and save actions go to the presenter through state.send.
 */
package fm.here.ui.features.chats.skin

import androidx.compose.animation.core.exponentialDecay
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.ui.Ui
import fm.here.design.components.Button
import fm.here.design.components.Scaffold
import fm.here.design.components.TopBar
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.take
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import kotlin.math.roundToInt

data object ChatSkinPickerUi : Ui<ChatSkinPicker.State> {
    @Composable
    override fun Content(state: ChatSkinPicker.State, modifier: Modifier) {
        // Only the Loaded state draws anything; Loading and Error leave the screen empty.
        when (state) {
            is ChatSkinPicker.State.Loading -> Unit
            is ChatSkinPicker.State.Loaded -> ChatSkinPickerContent(state, modifier)
            is ChatSkinPicker.State.Error -> Unit
        }
    }
}

@Composable
internal fun ChatSkinPickerContent(
  state: ChatSkinPicker.State.Loaded,
  modifier: Modifier = Modifier,
  initialTab: PickerTab = PickerTab.Skins,
) {
  val density = LocalDensity.current
  val isInPreview = LocalInspectionMode.current

  // Outside preview this starts with no anchors, so the offset is not finite until onSizeChanged
  // supplies real ones. In inspection mode, a single 300dp Half anchor lets the preview draw a
  // sheet straight away.
  val dragState: AnchoredDraggableState<PickerState> = rememberRetained {
    AnchoredDraggableState(
      initialValue = PickerState.Half,
      anchors =
        DraggableAnchors {
          if (isInPreview) {
            PickerState.Half at density.run { 300.dp.toPx() }
          }
        },
      positionalThreshold = { distance -> distance * 0.4f },
      velocityThreshold = { with(density) { 250.dp.toPx() } },
      snapAnimationSpec = spring(),
      decayAnimationSpec = exponentialDecay(),
    )
  }

  // Defaults to the initialTab argument; later changes come only from the selector's
  // onTabSelected.
  var currentSelector by rememberRetained { mutableStateOf(initialTab) }

  val interactionSource = remember { MutableInteractionSource() }

  // reverseDirection makes an upward drag raise the offset, and the bottom bar uses that offset as
  // the sheet's height in pixels. A release settles on the next anchor after 40% of the gap, or
  // after a fling faster than 250dp per second.
  Scaffold(
    modifier =
      modifier
        .fillMaxSize()
        .anchoredDraggable(
          state = dragState,
          orientation = Orientation.Vertical,
          reverseDirection = true,
          interactionSource = interactionSource,
        )
        .onSizeChanged { size ->
          dragState.updateAnchors(
              DraggableAnchors {
                // Example: a 2000 px tall scaffold gives sheet heights of 400, 1000 and 1600 px
                // for Short, Half and Tall.
                PickerState.Short at size.height * .20f
                PickerState.Half at size.height * .50f
                PickerState.Tall at size.height * .80f
              }
            )
        },
    background =
      ColorPainter(ColorPalette.faintWhite.compositeOver(ColorPalette.darkPurple)),
    topBar = { padding ->
      TopBar(
        title = null,
        onBackClick = { state.send(ChatSkinPicker.Event.GoBack) },
        modifier = Modifier.padding(padding),
      ) {
        // While saving, the button shows progress and is disabled, so a second SaveClick cannot be
        // sent.
        Button(
          modifier = Modifier.heightIn(min = 40.dp),
          onClick = { state.send(ChatSkinPicker.Event.SaveClick) },
          progressIndicator = state.isSaving,
          enabled = state.isSaving.not(),
        ) {
          Text("Save", textAlign = TextAlign.Center)
        }
      }
    },
    bottomBar = { padding ->
      SkinOptionSelector(
        state = state,
        selectedTab = currentSelector,
        onTabSelected = { currentSelector = it },
        contentPadding = padding.take(PaddingValuesSides.Horizontal + PaddingValuesSides.Bottom),
        modifier =
          Modifier.fillMaxWidth()
            // The sheet height follows the current drag offset once it is known.
            .layout { measurable, constraints ->
              val height = dragState.offset.takeIf { it.isFinite() }?.roundToInt()

              // The rounded offset is clamped into the incoming constraints. For example, an
              // offset of 1000.4 becomes 1000, but with a maxHeight of 900 the sheet is measured
              // at exactly 900.
              val placeable =
                measurable.measure(
                  if (height == null) {
                    // Before anchors exist, the offset is not finite, so the sheet keeps its
                    // natural measured size.
                    constraints
                  } else {
                    constraints.copy(
                      minHeight = height.coerceIn(constraints.minHeight, constraints.maxHeight),
                      maxHeight = height.coerceIn(constraints.minHeight, constraints.maxHeight),
                    )
                  }
                )

              // Reports exactly the measured size and places the sheet at its own origin.
              layout(placeable.width, placeable.height) { placeable.place(0, 0) }
            }
            .background(
              ColorPalette.darkPurple,
              shape = Shapes.sheet,
            )
            .clip(Shapes.sheet)
            .padding(padding.take(PaddingValuesSides.Horizontal + PaddingValuesSides.Top)),
      )
    },
  ) { padding ->
    Box(
      modifier =
        Modifier.fillMaxWidth()
          .wrapContentHeight(Alignment.Top, unbounded = true)
          .padding(padding),
      contentAlignment = Alignment.TopStart,
    ) {
      // The width is capped at 340dp, and the 0.6 aspect ratio makes the height width / 0.6: 300dp
      // wide gives 500dp tall. The unbounded wrapContentHeight lets that exceed the space
      // available, anchored at the top.
      MockChat(
        state = state,
        modifier =
          Modifier.align(Alignment.TopCenter)
            .widthIn(max = 340.dp)
            .padding(horizontal = 20.dp)
            .aspectRatio(0.6f),
      )
    }
  }
}

@Preview
@Composable
fun ChatSkinPickerContentPreview() {
  // Preview runs in inspection mode, so the 300dp preview anchor sizes the sheet around the EMPTY
  // loaded state.
  PreviewSurface { ChatSkinPickerContent(state = ChatSkinPicker.State.Loaded.EMPTY) }
}
