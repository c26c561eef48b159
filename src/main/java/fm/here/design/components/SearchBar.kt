/*
 * Provides a pill-shaped, single-line search field that keeps its own query state and reports text
 * to the caller. Each edit stores the new TextFieldValue and then passes its text to
 * onQueryChanged, while the keyboard's search action passes the current text to onSearchClicked.
 * Focus picks the animated background color, and a hint fades in while the query is empty.
 */
package fm.here.design.components

import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.design.R
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes

/**
 * The query is held inside and is not a parameter, so callers only hear about it through the
 * callbacks. Passing an interactionSource lets a caller watch the same focus state that drives the
 * background.
 */
@Composable
fun SearchBar(
    modifier: Modifier = Modifier,
    @StringRes hintRes: Int = R.string.hint_search,
    onQueryChanged: (String) -> Unit = {},
    onSearchClicked: (String) -> Unit = {},
    textStyle: TextStyle = TextStyle.Default,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
) {
    // TextFieldValue holds cursor and selection as well as text, and its Saver lets all three
    // survive configuration changes. Starting empty makes the hint visible on first show.
    var searchQuery by rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(""))
    }

    val focused by interactionSource.collectIsFocusedAsState()

    // onSearch reads searchQuery when the key is pressed, so it sends the latest text.
    BasicTextField(
        value = searchQuery,
        onValueChange = {
            searchQuery = it
            onQueryChanged(it.text)
        },
        modifier = modifier,
        textStyle = textStyle,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(
            onSearch = { onSearchClicked(searchQuery.text) }
        ),
        singleLine = true,
        maxLines = 1,
        interactionSource = interactionSource,
        decorationBox = { innerTextField ->
            val backgroundColor by animateColorAsState(
                if (focused) ColorPalette.white else ColorPalette.faintWhite,
                label = "backgroundColor"
            )

            Box(
                modifier = Modifier
                    .background(backgroundColor, shape = Shapes.pill)
                    .heightIn(min = 40.dp)
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // Hint is shown only while the query is empty
                AnimatedVisibility(visible = searchQuery.text.isEmpty()) {
                    Text(
                        text = stringResource(hintRes),
                        color = ColorPalette.faintWhite,
                        maxLines = 1
                    )
                }
                // Drawn after the hint, so the Box stacks the editable text on top of it.
                innerTextField()
            }
        }
    )
}

@Preview
@Composable
fun SearchBarPreview() {
    // With every default, the preview shows the empty, unfocused field with the default hint.
    PreviewSurface { SearchBar() }
}
