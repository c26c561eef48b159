/*
 * Drives the focused view of one artboard element in a room and produces the state its UI renders.
 * It observes the room's board elements, picks the artboard matching the screen's element id, and
 * feeds it to a drawings state. Events from that drawings state save new lines back through the
 * repository and report analytics. A tools state built on those drawings receives colors returned
 * from a color picker sheet, which is opened through a navigator that must be able to deliver
 * results.
 */
package fm.here.ui.features.room.focused.artboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.slack.circuit.foundation.rememberAnsweringNavigator
import com.slack.circuit.runtime.GoToNavigator
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.screen.Screen
import fm.here.base.coroutines.mapState
import fm.here.core.analytics.Analytics
import fm.here.core.config.FeatureFlags
import fm.here.core.data.toImmutableList
import fm.here.core.features.board.BoardElementRepository
import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.colorpicker.ColorPicker
import fm.here.ui.features.colorpicker.ColorPickerSheet
import fm.here.ui.features.room.canvas.elements.ArtboardElementScope
import fm.here.ui.features.room.canvas.state.DrawingEvent
import fm.here.ui.features.room.canvas.state.rememberRoomDrawingsState
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.PresentableScreen
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.coroutines.launch

class FocusedArtboardPresenter(
  private val analytics: Analytics,
  private val boardElementRepository: BoardElementRepository,
  private val featureFlags: FeatureFlags,
  private val navigator: Navigator,
  private val screen: FocusedArtboardOverlay,
) : Presenter<FocusedArtboard.State> {

  @Composable
  override fun present(): FocusedArtboard.State {
    // Collecting the flags as Compose state means a flag change recomposes and passes the new
    // value into the drawings state.
    val optimizeDrawings by featureFlags.optimizeDrawings.collectAsState()
    val debounceDrawings by featureFlags.debounceDrawings.collectAsState()

    // The result is null while the repository has no elements or none of them is an Artboard with
    // the screen's element id.
    val artboard = rememberStateFlowAsState {
      boardElementRepository.observe(screen.roomId)
        .mapState { resultsWithError ->
          val elements = resultsWithError.result
          elements
            ?.filterIsInstance<BoardElement.Artboard>()
            ?.find { element -> element.id == screen.elementId }
        }
    }
    val scope = rememberCoroutineScope()

    // Holds zero or one element, so the drawings state sees nothing until the artboard is found.
    val elements = listOfNotNull(artboard.value).toImmutableList()
    val drawableState = rememberRoomDrawingsState(
      send = { event ->
        when (event) {
          is DrawingEvent.AddArtboardLine -> {
            // artboard.value is read when the coroutine runs, not when the event arrived, so the
            // line is added to the latest known lines.
            scope.launch {
              analytics.roomLineDrawn(false)
              // If the artboard has gone or has no lines, the drawn line is dropped without
              // saving.
              val currentElement = artboard.value ?: return@launch
              val currentLines = currentElement.lines ?: return@launch
              // The new line, paired with its lineId, is added to the current lines, and the whole
              // collection is sent in one update.
              val lines = currentLines + (event.lineId to event.line)
              boardElementRepository.updateArtboardLines(
                elementId = event.elementId,
                lines = lines,
                boardId = screen.roomId
              )
            }
          }

          is DrawingEvent.SendDataEvent -> {
            // Not handled for a focused artboard
          }

          is DrawingEvent.OnCanvasLineDrawn -> scope.launch {
            // The flag is true for canvas-drawn lines and false for the artboard lines saved
            // above.
            analytics.roomLineDrawn(true)
          }
        }
      },
      elements = elements,
      debounceDrawings = debounceDrawings,
      optimizeDrawings = optimizeDrawings,
    )

    val roomToolsState = rememberFocusedArtboardToolsState(drawingsState = drawableState)

    val resultNavigator = rememberAnsweringNavigator(
      fallbackNavigator = navigator,
      resultType = ColorPicker.Result::class,
    ) { result ->
      roomToolsState.newColorSelected(result.color)
    }
    // Without a back stack the fallback navigator comes back and no result would be delivered
    check(resultNavigator !== navigator) {
      "No LocalBackStack, which means no results delivery. Need to use a NavigableCircuitContent"
    }

    // Keyed on resultNavigator, so the wrapper is rebuilt only when that navigator changes.
    val goToNavigator = remember(resultNavigator) {
      object : GoToNavigator {
        override fun goTo(screen: Screen) {
          // A bare Destination is wrapped in PresentableScreen before going through the answering
          // navigator, and any other Screen type throws.
          val presentableScreen = when (screen) {
            is Destination -> PresentableScreen(destination = screen)
            is PresentableScreen -> screen
            else -> error("Not a screen that could be for results")
          }
          resultNavigator.goTo(presentableScreen)
        }
      }
    }

    val artboardElementScope by remember {
      derivedStateOf {
        // This recomputes whenever artboard.value changes and yields null until the artboard
        // exists, so the UI gets no element scope for a missing artboard.
        if (artboard.value != null) {
          ArtboardElementScope(
            drawings = drawableState,
            elementState = artboard as State<BoardElement.Artboard>
          )
        } else {
          null
        }
      }
    }

    // GoBack pops the outer navigator directly. Only the color picker goes through the answering
    // navigator, so its chosen color reaches roomToolsState.
    val eventSink: (FocusedArtboard.Event) -> Unit = remember(goToNavigator, this) {
      { event: FocusedArtboard.Event ->
        when (event) {
          is FocusedArtboard.Event.GoBack -> navigator.pop()
          is FocusedArtboard.Event.OpenColorPicker -> goToNavigator.goTo(
            screen = ColorPickerSheet(
              color = event.color,
            )
          )
        }
      }
    }
    return FocusedArtboard.State(
      artState = roomToolsState,
      elementScope = artboardElementScope,
      send = eventSink,
    )
  }

}
