/*
 * Draws the card editor: a top bar with a back button, the editable card, a one-line title field,
 * and a bottom toolbar whose buttons depend on whether a card element is selected. Every user
 * action becomes an EditUserCard event passed to state.send, so the presenter owns all changes and
 * the UI only reflects the next state. The card itself is drawn by a UserCardUi passed in as
 * cardUi, which receives state.cardState.
 */
package fm.here.ui.features.usercards

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.data.BoardElementId
import fm.here.design.components.Button
import fm.here.design.components.Icon
import fm.here.design.components.IconButton
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.TextField
import fm.here.design.components.TextFieldStatus
import fm.here.design.components.TopBar
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.ScreenPreviews
import fm.here.ui.features.usercards.EditUserCard.Event.AddGifClick
import fm.here.ui.features.usercards.EditUserCard.Event.AddImageClick
import fm.here.ui.features.usercards.EditUserCard.Event.AddStickerTextClick
import fm.here.ui.features.usercards.EditUserCard.Event.Delete
import fm.here.ui.features.usercards.EditUserCard.Event.EditBackgroundClick
import fm.here.ui.features.usercards.EditUserCard.Event.GoBack
import fm.here.ui.features.usercards.EditUserCard.Event.Mirror
import fm.here.ui.features.usercards.EditUserCard.Event.MoveToBack
import fm.here.ui.features.usercards.EditUserCard.Event.MoveToFront
import fm.here.ui.features.usercards.EditUserCard.Event.SetCardTitle
import fm.here.uicore.util.consumeTaps

object EditUserCardUi : Ui<EditUserCard.State> {
    /**
     * One editable renderer, created once by this object and reused for every composition of
     * Content.
     */
    private val cardUi = UserCardUi(editable = true)

    @Composable
    override fun Content(
        state: EditUserCard.State,
        modifier: Modifier,
    ) {
        EditUserCardContent(
            state = state,
            cardUi = cardUi,
            modifier = modifier,
        )
    }
}

/**
 * Takes the card renderer as a parameter; EditUserCardUi supplies its editable UserCardUi.
 * consumeTaps is applied to the modifier for the whole Scaffold.
 */
@Composable
internal fun EditUserCardContent(
  state: EditUserCard.State,
  cardUi: Ui<UserCard.State>,
  modifier: Modifier = Modifier,
) = Scaffold(
  modifier = modifier.consumeTaps(),
  topBar = { contentPadding ->
    TopBar(
      title = { Text("Edit card") },
      modifier = Modifier.padding(contentPadding),
      navigationIcon = {
        IconButton(onClick = remember(state) { { state.send(GoBack) } }, content = { Icon(Icons.arrowBack, null) })
      },
    )
  },
  bottomBar = { contentPadding ->
    val selectedElementId = state.cardState.selection.selectedElementId
    val transition = remember { { it: AnimatedContentTransitionScope<BoardElementId?> ->
      // Every enter/exit animation uses a default spring
      fun <T> spec() = spring<T>()
      // Each offset lambda returns the full height, so the toolbar slides up from below while
      // fading in, and the old one slides down by its own height while fading out; togetherWith
      // runs both at once.
      fadeIn(spec()) + slideInVertically(spec(), { it }) togetherWith
        fadeOut(spec()) + slideOutVertically(spec(), { it })
    } }
    AnimatedContent(
      targetState = selectedElementId,
      modifier = Modifier.background(ColorPalette.black).fillMaxWidth(),
      transitionSpec = transition,
      label = "elementSelectedControls",
    ) { elementId ->
      Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
          .padding(contentPadding).padding(16.dp).height(48.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top,
      ) {
        // AnimatedContent hands each content its own elementId, so while one toolbar animates out
        // it still targets the element it was shown for. Null means nothing is selected: show the
        // background and add buttons.
        if (elementId == null) {
          // While the background is updating the button is disabled and shows a progress
          // indicator, so a second request cannot be started from here.
          Button(
            onClick = remember(state) { { state.send(EditBackgroundClick) } },
            enabled = !state.isBackgroundUpdating,
            color = ColorPalette.faintWhite,
            contentColor = ColorPalette.white,
            progressIndicator = state.isBackgroundUpdating,
          ) {
            Text("Background")
          }
          Spacer(Modifier.weight(1f))
          IconToolButton(Icons.gallery, remember(state) { { state.send(AddImageClick) } })
          IconToolButton(Icons.gif, remember(state) { { state.send(AddGifClick) } })
          IconToolButton(Icons.stickerText, remember(state) { { state.send(AddStickerTextClick) } })
        } else {
          // These lambdas are keyed on elementId as well as state, so switching the selection to
          // another element rebuilds them with the new id.
          IconToolButton(Icons.bringToFront, remember(state, elementId) { { state.send(MoveToFront(elementId)) } })
          IconToolButton(Icons.bringToBack, remember(state, elementId) { { state.send(MoveToBack(elementId)) } })
          IconToolButton(Icons.mirror, remember(state, elementId) { { state.send(Mirror(elementId)) } })
          // Only the delete button runs under hereRed as LocalContentColor; the other buttons keep
          // the color around them.
          CompositionLocalProvider(LocalContentColor provides ColorPalette.hereRed) {
            IconToolButton(Icons.delete, remember(state, elementId) { { state.send(Delete(elementId)) } })
          }
        }
      }
    }
  },
  background = ColorPainter(ColorPalette.darkPurple),
) {
  Column(
    Modifier.fillMaxSize().padding(it).padding(horizontal = 16.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // weight(1f) gives the card the height left over after the spacer and title field, aspectRatio
    // then fits UserCardAspectRatio inside that, and clip keeps the drawing within UserCardShape.
    cardUi.Content(state.cardState, Modifier.weight(1f).aspectRatio(UserCardAspectRatio).clip(UserCardShape))
    Spacer(Modifier.height(16.dp))
    // Read here so the Done key action below can drop focus from the title field.
    val focusManager = LocalFocusManager.current
    // The field holds no text of its own: it shows state.cardTitle and sends every edit as
    // SetCardTitle, so what appears after a keystroke is whatever the presenter puts back in
    // state.
    TextField(
      value = state.cardTitle,
      onValueChange = remember(state) { { state.send(SetCardTitle(it)) } },
      modifier = Modifier,
      textStyle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.W700),
      label = "Title",
      keyboardOptions = KeyboardOptions(
        capitalization = KeyboardCapitalization.Words,
        imeAction = ImeAction.Done,
      ),
      keyboardActions = remember(focusManager) {
        // Remembered per focusManager, so the actions object is only rebuilt when a different
        // focus manager is provided.
        KeyboardActions(onDone = { focusManager.clearFocus() })
      },
      status = when {
        // The 250 limit matches limit below. The length counts UTF-16 chars, so characters
        // outside the Basic Multilingual Plane count as two.
        state.cardTitle.text.length > EditUserCard.CARD_TITLE_LIMIT -> TextFieldStatus.Error("Too long")
        else -> TextFieldStatus.Default
      },
      maxLines = 1,
      limit = EditUserCard.CARD_TITLE_LIMIT,
    )
  }
}

/**
 * Square tool button on a faint white background, with the same 12dp rounded shape used for both
 * the background and the clip.
 */
@Composable
internal fun IconToolButton(
  painter: Painter,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
) = IconButton(
  onClick = onClick,
  modifier = modifier.background(ColorPalette.faintWhite, RoundedCornerShape(12.dp))
    .clip(RoundedCornerShape(12.dp)),
  content = { Icon(painter, null) },
)

/**
 * Renders only an empty PreviewSurface; no editor content appears in the preview.
 */
@ScreenPreviews
@Composable
fun EditUserCardPreview() = PreviewSurface { }
