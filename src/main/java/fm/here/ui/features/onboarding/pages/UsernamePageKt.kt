/*
 * Draws the onboarding username text field and connects the keyboard's Done key to a
 * caller-supplied action.
 */
@file:JvmName("UsernamePageKt")

package fm.here.ui.features.onboarding.pages

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import fm.here.core.features.profile.data.Username
import fm.here.design.components.TextField
import fm.here.design.components.TextFieldStatus
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R

@Composable
fun UsernamePageContent(
    username: Username,
    onChange: (String) -> Unit,
    onDone: () -> Unit,
) {
    // The status follows the Username state. Checking and unchanged keep the default look, and
    // valid shows a success message. Invalid shows its own message, or a generic not-validated
    // string when that message is null.
    TextField(
        value = username.value,
        onValueChange = onChange,
        label = stringResource(R.string.profile_label_username),
        status = when (username) {
            is Username.Checking -> TextFieldStatus.Default
            is Username.Valid -> TextFieldStatus.Success(stringResource(R.string.profile_username_valid))
            is Username.Invalid -> TextFieldStatus.Error(
                username.message ?: stringResource(R.string.profile_username_not_validated)
            )
            is Username.Unchanged -> TextFieldStatus.Default
        },
        keyboardOptions = UsernameKeyboardOptions,
        keyboardActions = KeyboardActions(onDone = { onDone() }),
    )
}

/**
 * Autocorrect is off so the keyboard does not rewrite a typed username, and the Done IME action is
 * what triggers onDone through KeyboardActions.
 */
private val UsernameKeyboardOptions =
    KeyboardOptions.Default.copy(autoCorrectEnabled = false, imeAction = ImeAction.Done)

@Preview
@Composable
fun UsernamePageContentPreview() = PreviewSurface {
}
