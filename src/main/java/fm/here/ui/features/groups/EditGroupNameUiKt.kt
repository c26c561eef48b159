/*
 * Draws the group-rename sheet as a centered column with a title, a single-line name field and a
 * save button. The composable keeps no name text of its own. Each edit goes out as an event
 * through state.send, and the field shows whatever the next state carries back. Saving can start
 * from the button or from the keyboard's Done key, and both are gated by state.canSave. While
 * state.isSaving is true, the field is disabled and the button shows progress.
 */
@file:JvmName("EditGroupNameUiKt")

package fm.here.ui.features.groups

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.design.components.Button
import fm.here.design.components.Text
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.RequestFocusEffect
import fm.here.ui.R

@Composable
internal fun EditGroupNameContent(state: EditGroupName.State, modifier: Modifier = Modifier) {
    Column(
        modifier
            .background(ColorPalette.darkPurple)
            .fillMaxWidth()
            .consumeContentPadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.group_name_sheet_title),
            modifier = Modifier.alpha(0.75f),
            fontSize = 16.sp,
            fontWeight = FontWeight.W600,
            textAlign = TextAlign.Center,
        )

        // Remembered so that one FocusRequester instance survives recomposition. It is bound to
        // the text field below and then passed to RequestFocusEffect.
        val focusRequester = remember { FocusRequester() }

        // This is a controlled field: state.newGroupName wins once set, and with both names null
        // the field starts empty. For example, groupName "Friends" with newGroupName null shows
        // "Friends" with the cursor collapsed at index 7.
        BasicTextField(
            // Until edited, show the current group name with the cursor at its end.
            value = state.newGroupName ?: state.groupName?.let { TextFieldValue(text = it, selection = TextRange(it.length)) } ?: TextFieldValue(),
            onValueChange = remember(state) { {
                state.send(EditGroupName.Event.SetNewGroupName(it))
            } },
            modifier = Modifier.focusRequester(focusRequester),
            enabled = !state.isSaving,
            textStyle =
            TextStyle(
                color = ColorPalette.white,
                fontSize = 26.sp,
                fontWeight = FontWeight.W800,
            ),
            keyboardOptions =
            KeyboardOptions(
                capitalization = KeyboardCapitalization.Words,
                imeAction = ImeAction.Done,
            ),
            keyboardActions =
            KeyboardActions(
                onDone = remember(state) { {
                    // KeyboardActions has no enabled flag, so Done repeats the canSave check that
                    // the button gets through enabled. Without it, Done could send OnSaveClick
                    // while saving or with an unsavable name.
                    if (state.canSave) {
                        state.send(EditGroupName.Event.OnSaveClick)
                    }
                } },
            ),
            singleLine = true,
            cursorBrush = SolidColor(ColorPalette.white),
        )

        // Gets the same requester that is bound to the text field through focusRequester, so focus
        // requests target that field.
        RequestFocusEffect(focusRequester)

        Button(
            onClick = remember(state) { {
                state.send(EditGroupName.Event.OnSaveClick)
            } },
            enabled = state.canSave,
            color = ColorPalette.herePurple,
            progressIndicator = state.isSaving,
        ) {
            Text(stringResource(R.string.save_group_name))
        }
    }
}

@Preview
@Composable
fun EditGroupNamePreview() {
    PreviewSurface {
        // Renders the sheet with EditGroupName.State.EMPTY, so the field and button reflect
        // whatever that state holds.
        EditGroupNameContent(EditGroupName.State.EMPTY)
    }
}
