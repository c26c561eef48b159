/*
 * Draws a Circuit back stack as stacked translucent layers, where every record except the fake
 * root becomes a modal sheet or a scrim overlay, chosen by its screen's presentation info.
 * HereNavSheet and HereNavOverlay share one lifecycle: they animate in on first composition, wait
 * until their state returns to Hidden, then call their hidden callback a frame later. A private
 * heightIn modifier caps bottom sheets at a fraction of the available height.
 */
package fm.here.uicore.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.EaseOutBack
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.slack.circuit.backstack.NavDecoration
import com.slack.circuit.foundation.RecordContentProvider
import fm.here.design.components.ModalSheetLayout
import fm.here.design.components.ModalSheetOrigin
import fm.here.design.components.ModalSheetValue
import fm.here.design.components.SheetHandle
import fm.here.design.components.rememberModalSheetState
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.consumeContentPadding
import fm.here.design.padding.provideContentPadding
import fm.here.design.padding.rememberMutablePaddingValues
import fm.here.design.theme.ColorPalette
import fm.here.uicore.circuit.asPresentableScreenOrThrow
import fm.here.uicore.util.tapToDismissKeyboard
import kotlin.math.roundToInt
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * onHidden is handed unchanged to every layer, so it runs each time any one of them finishes
 * hiding, without saying which.
 */
class TranslucentNavDecoration(
    val onHidden: () -> Unit
) : NavDecoration {
    @Composable
    override fun <T> DecoratedContent(
        args: ImmutableList<T>,
        backStackDepth: Int,
        modifier: Modifier,
        content: @Composable (T) -> Unit
    ) {
        // Box draws later children above earlier ones, so the order of the filtered list sets the
        // stacking; propagateMinConstraints with fillMaxSize makes each layer fill the box.
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = true
        ) {
            // Topmost entry first; the fake root record is never drawn.
            args.reversed().filter {  (it as RecordContentProvider).record !is FakeRootRecord}.forEach { screen ->
                key(screen){
                    // Computed once per entry; it is null when the entry is not a
                    // RecordContentProvider.
                    val info = remember(screen) {
                        val provider= (screen as? RecordContentProvider) ?: return@remember null
                        provider.record.screen.asPresentableScreenOrThrow().presentationInfo
                    }

                    // Only Sheet and Overlay are supported; any other info, or null, fails
                    // composition with an IllegalStateException from error().
                    when (info) {
                        is PresentationInfo.Sheet -> {
                            HereNavSheet(
                                origin = info.origin,
                                onSheetHidden = onHidden,
                                showScrim = info.showScrim
                            ) {
                                content(screen)
                            }
                        }
                        is PresentationInfo.Overlay -> {
                                HereNavOverlay(onHidden) {
                                    content(screen)
                                }
                        }
                        else -> {
                            error("unsupported info")
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun HereNavSheet(
    origin: ModalSheetOrigin,
    onSheetHidden: () -> Unit,
    showScrim: Boolean,
    sheetContent: @Composable () -> Unit,
) {
    // Starts Hidden so that show() below animates the sheet in on first composition.
    val sheetState = rememberModalSheetState(initialValue = ModalSheetValue.Hidden)

    // Keyed on Unit, so this runs once per sheet; if the sheet leaves composition first, the
    // effect is cancelled and onSheetHidden never runs.
    LaunchedEffect(Unit) {
        sheetState.show()
        awaitFrame()
        // snapshotFlow emits the current value first, so this returns at once if the value is
        // already Hidden; otherwise it suspends until currentValue next becomes Hidden.
        snapshotFlow { sheetState.currentValue }.filter {
            it == ModalSheetValue.Hidden
        }.firstOrNull()
        // Delays onSheetHidden by one frame after the sheet reaches Hidden.
        awaitFrame()
        onSheetHidden()
    }

    val scope = rememberCoroutineScope()

    val fullyVisible = sheetState.isFullyVisible
    // Back is intercepted only while isFullyVisible is true; during show or hide, the press goes
    // to other handlers.
    BackHandler(fullyVisible) {
        scope.launch { sheetState.hide() }
    }

    // Written by consumeContentPadding for bottom sheets and passed to ModalSheetLayout; nothing
    // writes it for End sheets, which get no inset handling here.
    val sheetPadding = rememberMutablePaddingValues()

    val modifier = when (origin) {
        ModalSheetOrigin.Bottom -> Modifier
            .fillMaxSize()
            .provideContentPadding(WindowInsets.safeDrawing)

            // Top and horizontal insets are moved into sheetPadding, which the sheet layout applies.
            .consumeContentPadding(
                state = sheetPadding,
                sides = PaddingValuesSides.Top + PaddingValuesSides.Horizontal,
            )

        ModalSheetOrigin.End -> Modifier.fillMaxSize()
    }

    val scrimColor = if (showScrim) ColorPalette.screenScrim else Color.Transparent

    // The trailing main-content slot is empty; what shows beneath the sheet comes from the
    // decoration's other layers.
    ModalSheetLayout(
        sheetContent = {
            CompositionLocalProvider(value = LocalHostType provides HostType.Sheet) {
                // A tap anywhere in the sheet dismisses the keyboard; bottom sheets also get 16dp
                // of top content padding, matching the 16dp handle strip, and a height cap of 90%
                // of the given space.
                var tapModifier: Modifier = Modifier.tapToDismissKeyboard()
                
                if (origin == ModalSheetOrigin.Bottom) {
                    tapModifier = tapModifier
                        .provideContentPadding(
                            padding = PaddingValues(top = 16.dp),
                        )
                        .heightIn(maxFraction = 0.9f)
                }

                Box(
                    modifier = tapModifier,
                    contentAlignment = Alignment.TopStart,
                    propagateMinConstraints = true,
                ) {
                    sheetContent()

                    if (origin == ModalSheetOrigin.Bottom) {
                        // The handle is centered at the top of the sheet, at the bottom of a 16dp strip.
                        SheetHandle(
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .height(16.dp)
                                .wrapContentHeight(Alignment.Bottom),
                        )
                    }
                }
            }
        },
        origin = origin,
        modifier = modifier,
        sheetState = sheetState,
        scrimColor = scrimColor,
        sheetPadding = sheetPadding,
    ) {}
}

/**
 * Sets the max height of a [Modifier] to a percentage of the available height.
 */
private fun Modifier.heightIn(maxFraction: Float): Modifier = layout { measurable, constraints ->
    check(constraints.hasBoundedHeight)
    
    // Calculate the max height from fraction, then clamp to available space
    val maxHeightFromFraction = (constraints.maxHeight * maxFraction)
        .roundToInt()
        .coerceAtLeast(constraints.minHeight)
        .coerceAtMost(constraints.maxHeight)
    
    // Example: with maxHeight 2000, minHeight 0 and fraction 0.9, the child gets 0 to 1800; with
    // minHeight 1900, the cap rises to 1900, so the incoming minimum beats the fraction. The check
    // above throws IllegalStateException when height is unbounded, as in a vertical scroll.
    val placeable = measurable.measure(
        // Copy incoming constraints, limiting the max height to our fraction,
        // and make sure the minHeight does not exceed the new max
        constraints.copy(
            minHeight = constraints.minHeight.coerceAtMost(maxHeightFromFraction),
            maxHeight = maxHeightFromFraction,
        ),
    )

    // Takes the child's measured size and places it at the origin, adding no space of its own.
    layout(
        width = placeable.width,
        height = placeable.height,
    ) {
        placeable.place(IntOffset.Zero)
    }
}

@Composable
fun HereNavOverlay(
    onOverlayHidden: () -> Unit,
    overlayContent: @Composable () -> Unit,
) {
    // Starts Hidden; setting targetState to Expanded below starts the enter transition.
    val overlayState = remember { MutableTransitionState(initialState = ModalSheetValue.Hidden) }
    val transition = updateTransition(transitionState = overlayState, label = "overlayVisible")

    LaunchedEffect(Unit) {
        overlayState.targetState = ModalSheetValue.Expanded

        // Waits for the enter animation to settle; currentState starts as Hidden, so watching it
        // before this would report hidden at once.
        snapshotFlow { overlayState.isIdle }.firstOrNull { it }

        awaitFrame()

        // currentState changes only when the transition settles, so this waits for the exit
        // animation to end, not just for the tap or back press that set the target; one more frame
        // then passes before onOverlayHidden.
        snapshotFlow { overlayState.currentState }
            .filter { it == ModalSheetValue.Hidden }
            .firstOrNull()
        awaitFrame()

        onOverlayHidden()
    }

    // True only when settled in Expanded with no exit pending, so back is not taken during entry
    // or after a dismissal has begun.
    val isOverlayShown =
        overlayState.currentState == ModalSheetValue.Expanded &&
            overlayState.targetState == ModalSheetValue.Expanded
    BackHandler(isOverlayShown) {
        overlayState.targetState = ModalSheetValue.Hidden
    }

    val scrimColor by transition.animateColor(
        label = "scrim",
    ) {
        // Fades to the same color at zero alpha, so only transparency animates.
        if (it == ModalSheetValue.Expanded) ColorPalette.screenScrim else ColorPalette.screenScrim.copy(alpha = 0f)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(scrimColor)
            .pointerInput(overlayState) {
                // Any tap that reaches the scrim box starts the exit; the key is the remembered
                // state, so the detector is not restarted across recompositions.
                detectTapGestures(onTap = { overlayState.targetState = ModalSheetValue.Hidden })
            },
        propagateMinConstraints = true,
    ) {
        // Content scales between 0.9 and 1 around a pivot at the horizontal center, three quarters
        // down, while fading; EaseOutBack gives a slight overshoot on entry.
        transition.AnimatedVisibility(
            visible = { it == ModalSheetValue.Expanded },
            enter = scaleIn(
                animationSpec = tween(easing = EaseOutBack),
                initialScale = 0.9f,
                transformOrigin = TransformOrigin(0.5f, 0.75f),
            ) + fadeIn(),
            exit = scaleOut(
                animationSpec = tween(),
                targetScale = 0.9f,
                transformOrigin = TransformOrigin(0.5f, 0.75f),
            ) + fadeOut(),
        ) {
            Box(modifier = Modifier.fillMaxSize(), propagateMinConstraints = true) {
                overlayContent()
            }
        }
    }
}
