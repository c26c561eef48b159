/*
 * Renders the profile editing sheet for a Circuit presenter state: a scrollable header with avatar
 * and background, the editable fields, and a save button pinned below. Every user action becomes
 * an EditProfile.Event passed to state.send, and the only local state is the pronoun dropdown's
 * open flag. Editing is disabled until a profile has loaded and while a save runs. An error dialog
 * shows whenever the state reports errors. The field checks here only choose how a field looks;
 * whether saving is allowed comes from state.canSave.
 */
package fm.here.ui.features.profile

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.data.toImmutableList
import fm.here.core.features.profile.data.Mood
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.Username
import fm.here.design.components.DropdownMenu
import fm.here.design.components.DropdownMenuItem
import fm.here.design.components.AlertDialog
import fm.here.design.components.AlertDialogButton
import fm.here.design.components.Button
import fm.here.design.components.HorizontalDivider
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.components.TextField
import fm.here.design.components.TextFieldStatus
import fm.here.design.components.profile.MoodBubble
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.consumeContentPadding
import fm.here.design.padding.rememberMutablePaddingValues
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.LightTheme
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.BottomSheetPreview
import fm.here.ui.R
import fm.here.uicore.data.toDesign

/**
 * Circuit Ui entry point that only delegates, so the content can also be called directly, as the
 * preview does.
 */
object EditProfileUi : Ui<EditProfile.State> {

    @Composable
    override fun Content(state: EditProfile.State, modifier: Modifier) {
        EditProfileContent(state, modifier)
    }
}

/**
 * Display names get word capitalisation and no autocorrect, and Next moves focus to the username
 * field.
 */
private val DisplayNameKeyboardOptions =
  KeyboardOptions.Default.copy(
    capitalization = KeyboardCapitalization.Words,
    autoCorrectEnabled = false,
    imeAction = ImeAction.Next,
  )
/**
 * Usernames keep their exact casing because capitalisation is left at its default.
 */
private val UsernameKeyboardOptions =
  KeyboardOptions.Default.copy(autoCorrectEnabled = false, imeAction = ImeAction.Next)

@Composable
fun EditProfileContent(state: EditProfile.State, modifier: Modifier = Modifier) {
  // The dialog stays composed for as long as hasErrors is true, so sending ClearErrors is the only
  // way it closes.
  if (state.hasErrors) FailureDialog { state.send(EditProfile.Event.ClearErrors) }
  // Fields stay disabled while the profile is still null (not loaded) and while a save is in
  // flight.
  val canEdit = state.profile != null && !state.isSaving
  LightTheme {
    val scrollState = rememberScrollState()
    Column(
      modifier =
        modifier
          .background(ColorPalette.white)
          .consumeContentPadding(PaddingValuesSides.Bottom),
      horizontalAlignment = Alignment.CenterHorizontally,
      verticalArrangement = Arrangement.Top,
    ) {
      // Mutable padding shared between the header and its content: the header consumes the
      // horizontal sides and passes the rest to the content lambda as it.
      val contentPadding = rememberMutablePaddingValues()
      // The header shows the loaded profile, but with the state's avatar and background, so newly
      // picked images appear before they are saved. It gets weight 1 without fill so it shrinks
      // and scrolls, and the button stays visible.
      ProfileHeader(
        user = state.profile?.toDesign()?.copy(avatar = state.avatar, background = state.background),
        modifier =
          Modifier.weight(1f, false)
            .consumeContentPadding(contentPadding, PaddingValuesSides.Horizontal)
            .verticalScroll(scrollState),
        contentPadding = contentPadding,
        enabled = canEdit,
        onEditAvatar = { state.send(EditProfile.Event.EditAvatar) },
        onEditBackground = { state.send(EditProfile.Event.EditBackground) },
        content = {
          Column(
            modifier = Modifier.fillMaxWidth().padding(it),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
          ) {
            Spacer(Modifier.size(16.dp))
            // Fields read the edited values from the state, not from the profile, so unsaved edits
            // survive recomposition.
            EditProfileInfo(
              displayName = state.displayName,
              username = state.username,
              bio = state.bio,
              pronouns = state.pronouns,
              mood = state.mood,
              send = state.send,
              onSave = {
                if (state.canSave) {
                  // The keyboard Done action cannot rely on a disabled button, so it checks
                  // canSave itself before sending Save.
                  state.send(EditProfile.Event.Save)
                }
              },
              enabled = canEdit,
            )
          }
        },
      )
      // Divider that is hidden once the user scrolls to the end of the content
      HorizontalDivider(
        modifier = Modifier.graphicsLayer { alpha = if (scrollState.value == scrollState.maxValue) 0f else 1f },
        color = ColorPalette.faintPurple,
      )
      // Divider above the action button that fades out once the user scrolls to the end of the content
      val isAtBottom by remember { derivedStateOf { scrollState.value == scrollState.maxValue } }
      // Only the alpha is animated, so the divider keeps its place in the layout and nothing below
      // it shifts when it fades.
      HorizontalDivider(
        color =
          animateColorAsState(
              if (isAtBottom) ColorPalette.faintPurple.copy(alpha = 0f) else ColorPalette.faintPurple,
              label = "dividerColor",
            )
            .value,
      )
      // Disabled whenever canSave is false. While isSaving is true it shows a progress indicator
      // in place of a plain label.
      Button(
        onClick = { state.send(EditProfile.Event.Save) },
        modifier = Modifier.padding(vertical = 16.dp).widthIn(max = 290.dp).fillMaxWidth(),
        enabled = state.canSave,
        color = ColorPalette.herePurple,
        contentColor = ColorPalette.white,
        progressIndicator = state.isSaving,
      ) {
        Text(stringResource(R.string.profile_save))
      }
    }
  }
}

/**
 * Stateless field column: each change is sent as an event, and the parent passes in the values and
 * the enabled flag.
 */
@Composable
private fun EditProfileInfo(
  displayName: String,
  username: Username,
  bio: String,
  pronouns: String,
  mood: Mood?,
  send: (EditProfile.Event) -> Unit,
  onSave: () -> Unit,
  enabled: Boolean,
) {
  LightTheme {
    Column(
      modifier = Modifier.padding(vertical = 16.dp).widthIn(max = 290.dp),
      verticalArrangement = Arrangement.spacedBy(8.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // Saves the profile when the keyboard's done action is used
      val keyboardActions = KeyboardActions(onDone = { onSave() })
      // With enabled false, for example before the profile loads, an empty name shows no error. A
      // 131-character name still shows the too-long error whatever enabled is.
      val displayNameStatus =
        when {
          enabled && displayName.isBlank() ->
            TextFieldStatus.Error(stringResource(R.string.profile_name_empty))
          // The 130 limit matches limit below.
          displayName.length > 130 ->
            TextFieldStatus.Error(stringResource(R.string.profile_edit_name_too_long))
          else -> TextFieldStatus.Default
        }
      TextField(
        value = displayName,
        onValueChange = { send(EditProfile.Event.SetDisplayName(it)) },
        enabled = enabled,
        label = stringResource(R.string.profile_label_name),
        status = displayNameStatus,
        keyboardOptions = DisplayNameKeyboardOptions,
        keyboardActions = keyboardActions,
        limit = 130,
      )
      // Username validity comes from the state. A Valid name shows success, and Checking and
      // Unchanged both show the default look. An Invalid name without its own message falls back
      // to a generic not-validated text.
      val usernameStatus =
        when (username) {
          is Username.Unchanged -> TextFieldStatus.Default
          is Username.Valid -> TextFieldStatus.Success(stringResource(R.string.profile_username_valid))
          is Username.Invalid ->
            TextFieldStatus.Error(
              username.message ?: stringResource(R.string.profile_username_not_validated)
            )
          is Username.Checking -> TextFieldStatus.Default
        }
      // Usernames are capped at 30 characters.
      TextField(
        value = username.value,
        onValueChange = { send(EditProfile.Event.SetUsername(it)) },
        enabled = enabled,
        label = stringResource(R.string.profile_label_username),
        status = usernameStatus,
        keyboardOptions = UsernameKeyboardOptions,
        keyboardActions = keyboardActions,
        limit = 30,
      )
      // Bios over 130 characters are flagged, matching the field limit below.
      val bioStatus =
        when {
          bio.length > 130 -> TextFieldStatus.Error(stringResource(R.string.profile_edit_bio_too_long))
          else -> TextFieldStatus.Default
        }
      // ImeAction.None with three lines lets the bio take newlines instead of moving focus.
      TextField(
        value = bio,
        onValueChange = { send(EditProfile.Event.SetBio(it)) },
        enabled = enabled,
        label = stringResource(R.string.profile_label_bio),
        status = bioStatus,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.None),
        maxLines = 3,
        limit = 130,
      )
      // The Box makes the dropdown open anchored to the pronouns field's top-left corner.
      Box(Modifier, contentAlignment = Alignment.TopStart) {
        // Suggested pronouns come from a string array resource, so they follow the device locale.
        val pronounOptions =
          stringArrayResource(R.array.profile_pronoun_options).asIterable().toImmutableList()
        // The dropdown's open flag is kept only in the composition and is never sent to the
        // presenter.
        var pronounsDropdownExpanded by remember { mutableStateOf(false) }
        // Pronouns can also be typed freely, up to 20 characters. The dropdown only offers preset
        // values.
        TextField(
          value = pronouns,
          onValueChange = { send(EditProfile.Event.SetPronouns(it)) },
          enabled = enabled,
          label = stringResource(R.string.profile_label_pronouns),
          trailingIcon = {
            Icon(
              painter = Icons.arrowDropDown,
              contentDescription = null,
              modifier =
                Modifier.clickable {
                    // Tapping the arrow toggles the menu, and the arrow is turned 180 degrees
                    // while the menu is open.
                    pronounsDropdownExpanded = !pronounsDropdownExpanded
                  }
                  .then(if (pronounsDropdownExpanded) Modifier.rotate(180f) else Modifier),
            )
          },
          keyboardOptions = KeyboardOptions(imeAction = ImeAction.None),
          maxLines = 1,
          limit = 20,
        )
        DropdownMenu(
          expanded = pronounsDropdownExpanded,
          onDismissRequest = { pronounsDropdownExpanded = false },
        ) {
          // key(index) ties each item's composition to its position in the list.
          pronounOptions.forEachIndexed { index, pronoun ->
            key(index) {
              // Choosing an option replaces the pronouns text with it and closes the menu.
              DropdownMenuItem(
                onClick = {
                  send(EditProfile.Event.SetPronouns(pronoun))
                  pronounsDropdownExpanded = false
                }
              ) {
                Text(pronoun)
              }
            }
          }
        }
      }
      // Both branches send EditMood. An existing mood is shown as a larger bubble, and no mood
      // gets a full-width placeholder button.
      if (mood != null) {
        MoodBubble(
          mood = mood.toDesign(),
          modifier =
            Modifier.clickable(enabled = enabled) { send(EditProfile.Event.EditMood) },
          fontSize = 16.sp,
          maxLines = 10,
          verticalPadding = 12.dp,
          horizontalPadding = 18.dp,
        )
      } else {
        EmptyMoodButton(
          backgroundColor1 = ColorPalette.darkPurple,
          contentColor = ColorPalette.hereOffWhite,
          backgroundColor2 = ColorPalette.faintViolet,
          onClick = { send(EditProfile.Event.EditMood) },
          modifier = Modifier.fillMaxWidth(),
          enabled = enabled,
        )
      }
    }
  }
}

/**
 * Preview state in which the loaded profile and the edited fields hold the same values. This shows
 * the sheet with an unchanged username and no field errors.
 */
@BottomSheetPreview
@Composable
fun EditProfileContentPreview(
  state: EditProfile.State =
    EditProfile.State.EMPTY.copy(
      profile =
        UserProfile.EMPTY.copy(
          displayName = "Preview Name",
          username = "previewname",
          bio = stringResource(R.string.lorem_ipsum),
          pronouns = "prefer not to say",
          mood =
            with(ColorPalette) {
              Mood(
                text = "I'm so misunderstood!",
                theme =
                  Mood.Theme(
                    colors =
                      Mood.Theme.Colors(
                        primaryBackground = hereEmerald,
                        primaryForeground = herePurple,
                      ),
                    primaryFont = null,
                  ),
              )
            },
        ),
      displayName = "Preview Name",
      username = Username.Unchanged("previewname"),
      bio = stringResource(R.string.lorem_ipsum),
      pronouns = "prefer not to say",
      mood =
        with(ColorPalette) {
          Mood(
            text = "I'm so misunderstood!",
            theme =
              Mood.Theme(
                colors = Mood.Theme.Colors(primaryBackground = hereEmerald, primaryForeground = herePurple),
                primaryFont = null,
              ),
          )
        },
    ),
) {
  PreviewSurface(sheetWithHandle = true) { EditProfileContent(state) }
}

/**
 * Tapping OK and dismissing from outside both call onDismiss.
 */
@Composable
fun FailureDialog(onDismiss: () -> Unit) {
  AlertDialog(
    onDismissRequest = onDismiss,
    confirmButton = {
      AlertDialogButton(text = stringResource(R.string.button_ok), onClick = onDismiss)
    },
    text = { Text(stringResource(R.string.profile_edit_error)) },
  )
}

/**
 * Shows the error dialog alone on a full-size preview surface.
 */
@Composable
private fun FailureDialogPreview() {
  PreviewSurface(Modifier.fillMaxSize()) { FailureDialog(onDismiss = {}) }
}
