/*
 * Draws the display-name text field with word capitalisation, no autocorrect and a Done key that
 * calls onDone. The field checks the current value each time it composes: a blank value shows the
 * empty-name error, a value over 130 characters shows the too-long error, and any other value
 * shows the default status. The preview wraps the shared preview lambda in PreviewSurface.
 */
@file:JvmName("DisplayNamePageKt")

package fm.here.ui.features.onboarding.pages

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.tooling.preview.Preview
import fm.here.design.components.TextField
import fm.here.design.components.TextFieldStatus
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R

// Title-case for names; the Done action submits.
private val DisplayNameKeyboardOptions = KeyboardOptions.Default.copy(
    capitalization = KeyboardCapitalization.Words,
    autoCorrectEnabled = false,
    imeAction = ImeAction.Done,
)

@Composable
internal fun DisplayNamePageContent(
    displayName: String,
    onChange: (String) -> Unit,
    /** Fired by the keyboard Done action. */
    onDone: () -> Unit,
) {
    TextField(
        value = displayName,
        onValueChange = onChange,
        label = stringResource(R.string.profile_label_name),
        keyboardOptions = DisplayNameKeyboardOptions,
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        // Error status for a blank or too-long name.
        status = when {
            // This check comes first, so a blank value gets the empty-name error whatever its
            // length.
            displayName.isBlank() ->
                TextFieldStatus.Error(stringResource(R.string.profile_name_empty))
            // The comparison is strict, so a value of exactly 130 characters shows no error.
            displayName.length > 130 ->
                TextFieldStatus.Error(stringResource(R.string.profile_edit_name_too_long))
            else -> TextFieldStatus.Default
        },
        limit = 130,
    )
}

@Preview
@Composable
fun DisplayNamePageContentPreview() {
    PreviewSurface(content = displayNamePagePreview)
}
