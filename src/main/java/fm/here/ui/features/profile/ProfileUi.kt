/*
 * Renders the profile sheet from a single Profile.State. ProfileUi passes it to ProfileContent,
 * which lays out the header, the text, the mood, the actions and the cards, and stacks any open
 * room or chat picker over the bottom. Almost every control reports input through state.send with
 * a Profile.Event instead of changing the profile itself. Two things are kept in the composition
 * instead of the state: whether the unfriend dialog is open and which card is waiting for delete
 * confirmation. Child callbacks set them, and the dialogs clear them when they close.
 */
package fm.here.ui.features.profile

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.foundation.CircuitContent
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.data.BoardId
import fm.here.core.features.profile.data.UserProfile
import fm.here.design.components.AlertDialog
import fm.here.design.components.AlertDialogButton
import fm.here.design.components.AlertDialogButtonStyle
import fm.here.design.components.AnimatedBadge
import fm.here.design.components.Button
import fm.here.design.components.DropdownMenu
import fm.here.design.components.Icon
import fm.here.design.components.IconButton
import fm.here.design.components.Text
import fm.here.design.components.TextButton
import fm.here.design.components.profile.CardStack
import fm.here.design.components.profile.MoodBubble
import fm.here.design.components.profile.rememberCardStackState
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.LocalContentColor
import fm.here.ui.R
import fm.here.ui.features.chatpicker.ChatPickerCarousel
import fm.here.ui.features.roompicker.RoomPickerCarousel
import fm.here.ui.features.usercards.UserCardScreen
import fm.here.uicore.data.toDesign

/**
 * Stateless Circuit Ui that forwards the state and modifier it receives to ProfileContent.
 */
object ProfileUi : Ui<Profile.State> {
  @Composable
  override fun Content(
    state: Profile.State,
    modifier: Modifier
  ) {
    ProfileContent(
      state = state,
      modifier = modifier
    )
  }
}

/**
 * The cards fan out with a low, bouncy spring once the profile has opened.
 */
internal val CardsFanOutSpec: AnimationSpec<Float> = spring(
  dampingRatio = Spring.DampingRatioMediumBouncy,
  stiffness = Spring.StiffnessLow,
)

/**
 * The profile sheet: header with avatar and background, name and bio, the friend, message and
 * call actions that fit how the user relates to the viewer, and the user's cards.
 */
@Composable
internal fun ProfileContent(
  state: Profile.State,
  modifier: Modifier = Modifier,
) {
  val colors = state.colors
  // These flags live only in this composition. The unfriend dialog is opened from the top-bar
  // menu. cardToDelete holds the id whose deletion is waiting for confirmation, and null means no
  // dialog is shown.
  var showUnfriendDialog by remember { mutableStateOf(false) }
  var cardToDelete by remember { mutableStateOf<BoardId?>(null) }

  // Makes primaryForeground the default content colour for everything inside the Box, so children
  // that read LocalContentColor follow the profile's colours.
  CompositionLocalProvider(LocalContentColor provides colors.primaryForeground) {
    Box(modifier = modifier.background(colors.primaryBackground)) {
      // The header gets a null user until the profile loads. The scroll modifier is on the header,
      // so the header and the body scroll as one.
      ProfileHeader(
        user = state.profile?.toDesign(state.onlineStatus, state.unreadMessageCount),
        modifier = Modifier.verticalScroll(rememberScrollState()),
        topBar = { ProfileTopBar(state, onUnfriendClick = { showUnfriendDialog = true }) },
      ) { contentPadding ->
        Column(
          modifier = Modifier.fillMaxWidth().padding(contentPadding).padding(16.dp),
          horizontalAlignment = Alignment.CenterHorizontally,
          verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
          val profile = state.profile
          // A missing name falls back to an empty string, so the name line is always laid out,
          // even before the profile arrives.
          Text(profile?.displayName.orEmpty(), fontSize = 22.sp, fontWeight = FontWeight.W800, textAlign = TextAlign.Center)
          profile?.username?.let { Text("@$it", modifier = Modifier.alpha(0.6f), fontSize = 14.sp) }
          // Pronouns and bio are hidden when they are blank as well as when they are null. A
          // username is shown whenever it is non-null, so "ann" renders as "@ann".
          profile?.pronouns?.takeIf { it.isNotBlank() }?.let { Text(it, modifier = Modifier.alpha(0.6f), fontSize = 12.sp) }
          profile?.bio?.takeIf { it.isNotBlank() }?.let { Text(it, textAlign = TextAlign.Center, fontSize = 14.sp) }
          val mood = profile?.mood
          // There are three cases. A set mood shows a bubble that reacts to taps only when
          // canEditMood is true. With no mood and canEditMood true, a set-mood button appears.
          // Otherwise nothing is drawn.
          if (mood != null) {
            MoodBubble(
              mood = mood.toDesign(),
              modifier = Modifier.clickable(enabled = state.canEditMood) { state.send(Profile.Event.OnMoodClick) },
            )
          } else if (state.canEditMood) {
            TextButton(onClick = { state.send(Profile.Event.OnMoodClick) }) {
              Text(stringResource(R.string.profile_set_mood))
            }
          }
          ProfileActions(state)
          ProfileCards(state, onDeleteClick = { cardToDelete = it })
        }
      }

      // The pickers open over the bottom of the sheet; a tap above them closes them.
      val roomPickerState = state.roomPickerState
      val chatPickerState = state.chatPickerState
      // The backdrop and the carousels are added only while at least one picker state is present.
      // If both are present, the room picker sits above the chat picker.
      if (roomPickerState != null || chatPickerState != null) {
        // This full-size layer comes after the header in the Box, so it draws on top and catches
        // taps meant for the sheet, turning them into HidePickers.
        Box(
          Modifier
            .matchParentSize()
            .clickable { state.send(Profile.Event.HidePickers) },
        )
        // This column is placed after the backdrop, so taps on a carousel reach it and not the
        // backdrop.
        Column(
          Modifier
            .align(Alignment.BottomCenter)
            .fillMaxWidth()
            .background(ColorPalette.darkPurple),
        ) {
          if (roomPickerState != null) RoomPickerCarousel(roomPickerState)
          if (chatPickerState != null) ChatPickerCarousel(chatPickerState)
        }
      }
    }
  }

  val profile = state.profile
  // The dialogs sit outside the CompositionLocalProvider, so they do not inherit
  // primaryForeground. The unfriend dialog also needs a loaded profile to show the name.
  if (showUnfriendDialog && profile != null) {
    ConfirmUnfriendDialog(
      profile,
      onUnfriend = {
        showUnfriendDialog = false
        state.send(Profile.Event.Unfriend)
      },
      onCancel = { showUnfriendDialog = false },
    )
  }
  // Confirming, cancelling or dismissing all clear cardToDelete. Only confirming sends
  // DeleteCardClick, using the id that was held when the dialog opened.
  cardToDelete?.let { cardId ->
    AlertDialog(
      onDismissRequest = { cardToDelete = null },
      confirmButton = {
        AlertDialogButton(
          text = "Delete",
          onClick = {
            cardToDelete = null
            state.send(Profile.Event.DeleteCardClick(cardId))
          },
          style = AlertDialogButtonStyle.Destructive,
        )
      },
      dismissButton = {
        AlertDialogButton(text = stringResource(R.string.profile_unfriend_cancel), onClick = { cardToDelete = null })
      },
      text = `ComposableSingletonsProfileUiKt`.deleteCardText,
    )
  }
}

/**
 * Your own profile links to your friends; a friend's profile has a menu with Unfriend.
 */
@Composable
private fun ProfileTopBar(state: Profile.State, onUnfriendClick: () -> Unit) {
  Row(
    Modifier.fillMaxWidth().padding(8.dp),
    horizontalArrangement = Arrangement.End,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // Any profile type other than Self or Friend leaves the top bar empty.
    when (state.profileType) {
      Profile.State.ProfileType.Self -> IconButton(
        onClick = { state.send(Profile.Event.OnFriendsClick) },
        content = `ComposableSingletonsProfileUiKt`.friendsIcon,
      )
      Profile.State.ProfileType.Friend -> Box {
        // The menu's open flag is remembered inside the Friend branch, so it is dropped if the
        // profile type changes.
        var expanded by remember { mutableStateOf(false) }
        IconButton(onClick = { expanded = true }, content = `ComposableSingletonsProfileUiKt`.moreOptionsIcon)
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
          // Choosing Unfriend closes the menu and asks the parent to show the confirmation dialog.
          // No event is sent until that dialog confirms.
          TextButton(
            onClick = {
              expanded = false
              onUnfriendClick()
            },
            content = `ComposableSingletonsProfileUiKt`.unfriendMenuItemContent,
          )
        }
      }
      else -> Unit
    }
  }
}

/**
 * The buttons for how the user relates to the viewer. While a friend action is running its
 * button shows progress and the others are disabled.
 */
@Composable
private fun ProfileActions(state: Profile.State) {
  // busy is true while any friend action is running. For example, while Approving, both Accept and
  // Ignore are disabled, but only Accept shows progress.
  val busy = state.pendingAction != Profile.State.PendingFriendAction.None
  Row(
    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    when (state.profileType) {
      Profile.State.ProfileType.Self -> {
        Button(onClick = { state.send(Profile.Event.EditProfileClick) }, content = `ComposableSingletonsProfileUiKt`.editProfileButtonContent)
        if (state.canEditTheme) {
          IconButton(onClick = { state.send(Profile.Event.ThemeClick) }) { Icon(Icons.palette, null) }
        }
        IconButton(onClick = { state.send(Profile.Event.SettingsClick) }) { Icon(Icons.settings, null) }
      }
      Profile.State.ProfileType.Friend -> {
        // A friend gets only a message button, and only when canMessage is true. The badge shows
        // unreadMessageCount.
        if (state.canMessage) {
          Button(onClick = { state.send(Profile.Event.MessageClick) }) {
            Icon(Icons.message, null)
            AnimatedBadge(state.unreadMessageCount)
          }
        }
      }
      Profile.State.ProfileType.WantsToBeFriends -> {
        Button(
          onClick = { state.send(Profile.Event.AcceptFriendRequest) },
          enabled = !busy,
          progressIndicator = state.pendingAction == Profile.State.PendingFriendAction.Approving,
        ) { Text(stringResource(R.string.profile_button_accept_request)) }
        Button(
          onClick = { state.send(Profile.Event.IgnoreFriendRequest) },
          enabled = !busy,
          progressIndicator = state.pendingAction == Profile.State.PendingFriendAction.Ignoring,
        ) { Text(stringResource(R.string.profile_button_ignore_request)) }
      }
      // A pending sent request shows a disabled button whose click does nothing. It only reports
      // the status.
      Profile.State.ProfileType.SentFriendRequest -> Button(onClick = {}, enabled = false) {
        Text(stringResource(R.string.profile_friend_request_sent))
      }
      Profile.State.ProfileType.Stranger -> Button(
        onClick = { state.send(Profile.Event.AddFriend) },
        enabled = !busy,
        progressIndicator = state.pendingAction == Profile.State.PendingFriendAction.Requesting,
      ) { Text(stringResource(R.string.friends_add_button)) }
    }
    // The call button follows the relation buttons for every profile type. Visible can be tapped.
    // Calling shows progress and is disabled. CallFailed swaps in an error icon that sends
    // OnCallFailedReset. Hidden draws nothing.
    when (state.callButtonState) {
      Profile.State.CallButtonState.Visible, Profile.State.CallButtonState.Calling -> Button(
        onClick = { state.send(Profile.Event.OnCallClick) },
        enabled = state.callButtonState == Profile.State.CallButtonState.Visible,
        progressIndicator = state.callButtonState == Profile.State.CallButtonState.Calling,
      ) { Text(stringResource(R.string.profile_button_call)) }
      Profile.State.CallButtonState.CallFailed -> Button(onClick = { state.send(Profile.Event.OnCallFailedReset) }) {
        Icon(Icons.error, null)
      }
      Profile.State.CallButtonState.Hidden -> Unit
    }
  }
}

/**
 * The user's cards in a stack that fans out once they have loaded; on your own profile a tap
 * edits a card and there are buttons to add and delete cards.
 */
@Composable
private fun ProfileCards(state: Profile.State, onDeleteClick: (BoardId) -> Unit) {
  // Cards that have not loaded (null) and an empty list both produce no stack.
  val cards = state.userCards.orEmpty()
  val isSelf = state.profileType == Profile.State.ProfileType.Self
  val stackState = rememberCardStackState()
  // The scale starts at 0, so the stack is drawn at zero size until fanOutScale is animated. It is
  // remembered, so its progress survives recomposition.
  val fanOutScale = remember { Animatable(0f) }
  // The collector started below reads the latest send through this holder, so a new state object
  // does not restart it.
  val currentSend = rememberUpdatedState(state.send)
  val shouldFanOut = cards.isNotEmpty()
  // Keyed on whether any cards exist, so going from none to some, or back, cancels the running
  // effect and starts a new one. Edits that keep the list non-empty do not restart it.
  LaunchedEffect(shouldFanOut) { runFanOut(shouldFanOut, state, fanOutScale) }
  // stackState is remembered, so this collector starts once and runs for as long as ProfileCards
  // stays in the composition.
  LaunchedEffect(stackState) { collectCardViews(stackState, currentSend) }

  if (cards.isNotEmpty()) {
    CardStack(
      state = stackState,
      modifier = Modifier
        .fillMaxWidth()
        .height(420.dp)
        .graphicsLayer {
          // The scale is read inside the graphicsLayer block, so animation frames update the layer
          // without recomposing the stack.
          scaleX = fanOutScale.value
          scaleY = fanOutScale.value
        },
    ) {
      // Each card is keyed by its id and hosts its own UserCardScreen. Only the owner's taps open
      // the card for editing.
      cards.forEach { (cardId, _) ->
        item(key = cardId) {
          CircuitContent(
            UserCardScreen(cardId),
            modifier = Modifier
              .fillMaxSize()
              .clickable(enabled = isSelf) { state.send(Profile.Event.EditCardClick(cardId)) },
          )
        }
      }
    }
  }
  // The add button shows on your own profile even when there are no cards, so the first card can
  // be created.
  if (isSelf) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
      Button(
        onClick = { state.send(Profile.Event.NewCardClick) },
        enabled = !state.isCreatingUserCard,
        progressIndicator = state.isCreatingUserCard,
      ) { Icon(Icons.add, null) }
      // Delete targets the card on the stack's current page. If currentPage is past the end, for
      // example page 2 after three cards shrink to two, getOrNull yields null and the button is
      // hidden. Tapping it only opens the confirmation dialog.
      cards.getOrNull(stackState.currentPage)?.let { (cardId, _) ->
        Button(
          onClick = { onDeleteClick(cardId) },
          enabled = !state.isDeletingUserCard,
          progressIndicator = state.isDeletingUserCard,
          content = `ComposableSingletonsProfileUiKt`.deleteButtonContent,
        )
      }
    }
  }
}

/**
 * Asks before removing [profile] from the viewer's friends.
 */
@Composable
internal fun ConfirmUnfriendDialog(
  profile: UserProfile,
  onUnfriend: () -> Unit,
  onCancel: () -> Unit,
) {
  // The name falls back to the username when displayName is null, and to an empty string when both
  // are null. For example, a null displayName with username "ann" gives "ann".
  val name = profile.displayName ?: profile.username.orEmpty()
  // A tap outside and the cancel button both call onCancel, and the body text is cut to three
  // lines with an ellipsis.
  AlertDialog(
    onDismissRequest = onCancel,
    confirmButton = {
      AlertDialogButton(
        text = stringResource(R.string.profile_unfriend_confirm_fmt, name),
        onClick = onUnfriend,
        style = AlertDialogButtonStyle.Destructive,
      )
    },
    dismissButton = {
      AlertDialogButton(text = stringResource(R.string.profile_unfriend_cancel), onClick = onCancel)
    },
    text = { Text(stringResource(R.string.profile_unfriend_text_fmt, name), maxLines = 3, overflow = TextOverflow.Ellipsis) },
  )
}
