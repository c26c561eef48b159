/*
 * Renders the room bouncer screen from a RoomBouncer.State. A joining label and the state's tip
 * always show, a looping Lottie animation plays while a Loaded room cannot be waitlisted, and a
 * sheet offering to wait in line slides up from the bottom when it can. An Error state also opens
 * a dialog whose message depends on its error type. User actions go back only as events through
 * state.send: GoBack from the dialog and JoinWaitlist from the sheet button. RoomBouncerUi is the
 * Circuit entry point, and the previews at the end feed hand-built states into the same
 * composables.
 */
package fm.here.ui.features.room

import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.features.room.data.Room
import fm.here.design.components.Button
import fm.here.design.components.FatAliens
import fm.here.design.components.Text
import fm.here.design.components.buttonV1SizeModifier
import fm.here.design.components.defaultBackground
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Dimensions
import fm.here.design.theme.LightTheme
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.design.util.AnimatedVisibility
import fm.here.design.util.ScreenPreviews
import fm.here.ui.R

/**
 * A stateless singleton, so the module factory can hand out the same instance every time. All
 * layout lives in RoomBouncerContent, which the previews call directly.
 */
object RoomBouncerUi : Ui<RoomBouncer.State> {

  @Composable
  override fun Content(state: RoomBouncer.State, modifier: Modifier) {
    RoomBouncerContent(state, modifier)
  }
}

/**
 * A small, widely letter-spaced label at half-opacity white, placed above the tip text.
 */
private val JoiningStyle = TextStyle(
    color = ColorPalette.white.copy(alpha = 0.5f),
    fontSize = 10.sp,
    fontWeight = FontWeight.W700,
    letterSpacing = 3.sp,
)

private val TipStyle = TextStyle(
    color = ColorPalette.white,
    fontSize = 18.sp,
    fontWeight = FontWeight.W700,
)

@Composable
internal fun RoomBouncerContent(
    state: RoomBouncer.State,
    modifier: Modifier = Modifier,
) {
    // The dialog opens in addition to the normal layout underneath, which keeps showing the tip. A
    // back press or outside tap (onDismissRequest) and the Back button both send the same GoBack
    // event.
    if (state is RoomBouncer.State.Error) {
        Dialog(
            onDismissRequest = {
                state.send(RoomBouncer.Event.GoBack)
            },
        ) {
            ErrorDialogContent(
                type = state.errorType,
                onDismiss = {
                    state.send(RoomBouncer.Event.GoBack)
                },
            )
        }
    }

    // BoxWithConstraints is used so that maxWidth is available to size the sheet below.
    // BottomCenter alignment anchors that sheet to the bottom edge.
    BoxWithConstraints(
        modifier = modifier
            .defaultBackground()
            .consumeContentPadding(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Box(
            modifier = Modifier
                .padding(24.dp)
                .fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Together with the weight(4f) box below, this splits the height left over after
                // the texts and fixed spacers in a 1:4 ratio. For example, 500dp of leftover
                // height gives 100dp above the texts and 400dp to the animation box, which places
                // the texts in the upper part of the screen.
                Spacer(
                    modifier = Modifier.weight(1f),
                )
                Text(
                    stringResource(R.string.room_joining),
                    textAlign = TextAlign.Center,
                    style = JoiningStyle,
                )
                Spacer(
                    modifier = Modifier.size(8.dp),
                )
                Text(
                    state.tip,
                    modifier = Modifier
                        .widthIn(max = 240.dp),
                    textAlign = TextAlign.Center,
                    style = TipStyle,
                )
                Spacer(
                    modifier = Modifier.size(8.dp),
                )
                Box(
                    modifier = Modifier
                        .weight(4f),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Loading animation while the room cannot be waitlisted
                    if (state is RoomBouncer.State.Loaded && !state.canWaitlist) {
                        // The composition loads asynchronously from the raw resource and is null
                        // until it is ready, so the animation stays blank at first. Because this
                        // block sits inside the if, the animation leaves composition as soon as
                        // canWaitlist turns true or the state stops being Loaded.
                        val composition by rememberLottieComposition(
                            LottieCompositionSpec.RawRes(R.raw.tetris_loading),
                        )
                        // IterateForever keeps the progress looping for as long as this block
                        // stays composed.
                        val progress by animateLottieCompositionAsState(
                            composition,
                            iterations = LottieConstants.IterateForever,
                        )
                        // Progress is passed as a lambda so that each frame is read at draw time
                        // instead of recomposing this scope.
                        LottieAnimation(
                            composition,
                            { progress },
                            alignment = Alignment.BottomCenter,
                            contentScale = ContentScale.Fit,
                        )
                    }
                }
            }
        }
        // The sheet shows only for a Loaded state with canWaitlist set, which is the exact
        // opposite of the animation condition above, so the two never appear together. The safe
        // cast gives null for any other state type. Both offsets use the sheet's full height (it),
        // so it slides in from the bottom edge and exits downward. Its width is capped by a value
        // derived from the constraint's maxWidth.
        AnimatedVisibility(
            visible = state is RoomBouncer.State.Loaded && state.canWaitlist,
            modifier = Modifier
                .widthIn(max = Dimensions.maxSheetWidth(maxWidth)),
            state = state as? RoomBouncer.State.Loaded,
            enter = slideInVertically(initialOffsetY = { it }),
            exit = slideOutVertically(targetOffsetY = { it }),
        ) { loaded ->
            WaitlistContent(loaded)
        }
    }

}


@Composable
private fun WaitlistContent(state: RoomBouncer.State.Loaded) {
    LightTheme {
        // Order matters here: the shadow is drawn with clip = false before the background, so it
        // falls outside the sheet shape. The clip comes after the background, and the padding
        // comes last so it insets only the content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(8.dp, Shapes.sheet, clip = false)
                .background(ColorPalette.white, Shapes.sheet)
                .clip(Shapes.sheet)
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            FatAliens(
                modifier = Modifier
                    .width(124.dp)
                    .heightIn(min = 68.dp)
            )
            Text(
                "This room is locked",
                color = LocalContentColor.current.copy(alpha = 0.5f),
                fontSize = 14.sp,
                fontWeight = FontWeight.W500,
                textAlign = TextAlign.Center,
            )
            Spacer(
                modifier = Modifier.size(8.dp)
            )
            // maxLines = 2 keeps a long room title from pushing the button down.
            Text(
                text = state.room.title,
                fontSize = 24.sp,
                fontWeight = FontWeight.W900,
                letterSpacing = 0.5.sp,
                textAlign = TextAlign.Center,
                maxLines = 2,
            )
            Spacer(
                modifier = Modifier.size(24.dp)
            )
            // When inWaitlist is true, the button turns disabled and shows its progress indicator.
            // This stops repeated JoinWaitlist events once the user has joined.
            Button(
                onClick = {
                    state.send(RoomBouncer.Event.JoinWaitlist)
                },
                enabled = !state.inWaitlist,
                modifier = Modifier
                    .padding(16.dp)
                    .then(buttonV1SizeModifier),
                progressIndicator = state.inWaitlist,
                color = ColorPalette.herePurple,
                contentColor = ColorPalette.white
            ) {
                Text(
                    text = "Wait in line",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.W800,
                    style = TextStyle(
                        lineHeight = 21.08.sp,
                    )
                )
            }
        }
        Spacer(
            modifier = Modifier.size(16.dp)
        )
    }
}

@Composable
private fun ErrorDialogContent(
    type: RoomBouncer.State.ErrorDialogType,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier
            .background(
                ColorPalette.darkPurple,
                Shapes.sheet
            )
            .clip(Shapes.sheet)
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Image(
            painter = painterResource(R.drawable.sad_face),
            contentDescription = null,
            modifier = Modifier.size(70.dp)
        )
        // The when is used as an expression with no else branch, so it has to cover every
        // ErrorDialogType. Adding a new type means adding a message branch here.
        Text(
            text = when (type) {
                RoomBouncer.State.ErrorDialogType.Banned -> stringResource(R.string.bouncer_error_banned)
                RoomBouncer.State.ErrorDialogType.Denied -> stringResource(R.string.bouncer_error_denied)
                RoomBouncer.State.ErrorDialogType.Generic -> stringResource(R.string.bouncer_error_generic)
                RoomBouncer.State.ErrorDialogType.RoomDoesNotExist -> stringResource(R.string.bouncer_error_room_does_not_exist)
            },
            fontWeight = FontWeight.W500,
            textAlign = TextAlign.Center,
        )
        Button(
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth(),
            color = ColorPalette.faintWhite,
            contentColor = ColorPalette.white,
        ) {
            Text("Back")
        }
    }
}

/**
 * The default state is Loaded with canWaitlist = true, so this preview shows the sheet and no
 * loading animation. Passing a different state exercises the other branches.
 */
@ScreenPreviews
@Composable
fun RoomBouncerContentPreview(
    state: RoomBouncer.State = RoomBouncer.State.Loaded.EMPTY.copy(
        room = Room.EMPTY.copy(title = "land of le cheug"),
        canWaitlist = true,
        tip = "Brush your teeth!",
    ),
) = PreviewSurface {
    RoomBouncerContent(state)
}

@Preview
@Composable
private fun WaitlistContentPreview() = PreviewSurface {
    // inWaitlist = false shows the enabled button without a progress indicator.
    WaitlistContent(
        RoomBouncer.State.Loaded.EMPTY.copy(
            room = Room.EMPTY.copy(title = "land of le cheug"),
            canWaitlist = true,
            inWaitlist = false,
            tip = "Brush your teeth!",
        )
    )
}

@Preview
@Composable
private fun ErrorDialogContentPreview() = PreviewSurface {
    // Previews the Banned message. The other error types render only the text resource picked in
    // the when above.
    ErrorDialogContent(
        type = RoomBouncer.State.ErrorDialogType.Banned,
        onDismiss = {},
    )
}
