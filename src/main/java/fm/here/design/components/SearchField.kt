/*
 * A single-line search input drawn as a white-on-faint-white pill, with a leading slot that
 * cross-fades between a progress spinner and a search icon, and a hint shown while the text is
 * empty. The caller owns the text state: value comes in, edits go out through onValueChange, and
 * nothing is stored locally. When requestFocus is true the field's FocusRequester is handed to
 * RequestFocusEffect. Pressing the keyboard's search action first releases focus through
 * tryClearFocus, then calls onSearchAction.
 */
package fm.here.design.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.design.R
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.LocalTextStyle
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.design.util.RequestFocusEffect
import timber.log.Timber

@Composable
fun SearchField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    onSearchAction: () -> Unit,
    inProgress: Boolean,
    modifier: Modifier = Modifier,
    requestFocus: Boolean = true
) {
    // remember keeps one FocusRequester across recompositions, so the requester attached by the
    // focusRequester modifier is the same one passed to RequestFocusEffect and later freed on
    // search.
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current

    // Because this call is conditional, the effect leaves the composition if requestFocus later
    // turns false.
    if (requestFocus) {
        RequestFocusEffect(focusRequester)
    }

    // The hint text below reads LocalContentColor.current, so under this provider it resolves to
    // white at 30% alpha.
    CompositionLocalProvider(LocalContentColor provides ColorPalette.white) {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier.focusRequester(focusRequester),
            textStyle = LocalTextStyle.current.copy(color = ColorPalette.white),
            cursorBrush = SolidColor(ColorPalette.white),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = {
                tryClearFocus(focusRequester, focusManager)
                onSearchAction()
            }),
            singleLine = true,
            maxLines = 1,
            decorationBox = @Composable { toDecorate ->
                Row(
                    modifier = Modifier
                        .animateContentSize()
                        .heightIn(min = 48.dp)
                        .background(ColorPalette.faintWhite, Shapes.pill)
                        .clip(Shapes.pill)
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The lambda parameter shadows the outer inProgress, so during a cross-fade
                    // each child renders from its own target state rather than the latest value.
                    // For example, going from true to false fades the spinner out while the icon
                    // fades in.
                    AnimatedContent(
                        targetState = inProgress,
                        transitionSpec = { fadeIn() togetherWith fadeOut() },
                        label = "in progress",
                        content = { inProgress ->
                            if (inProgress) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(18.dp),
                                    strokeWidth = 2.dp,
                                )
                            } else {
                                Icon(
                                    modifier = Modifier.size(18.dp),
                                    painter = painterResource(R.drawable.ic_search),
                                    contentDescription = stringResource(R.string.cd_search_icon)
                                )
                            }
                        },
                    )
                    // Leaves an 8dp gap between the 18dp leading slot and the text.
                    Spacer(Modifier.size(8.dp))
                    // The Box stacks the hint over the inner text field, both aligned to the
                    // start. The hint is drawn after toDecorate, so it lies on top.
                    Box(contentAlignment = Alignment.CenterStart) {
                        toDecorate()
                        // The hint appears only for empty text. With "query", as in the preview,
                        // it is hidden.
                        if (value.text.isEmpty()) {
                            Text(
                                text = stringResource(R.string.hint_search),
                                color = LocalContentColor.current.copy(alpha = 0.3f),
                                maxLines = 1
                            )
                        }
                    }
                }
            }
        )
    }
}

/**
 * freeFocus runs before clearFocus. If freeFocus throws, clearFocus is skipped. Since the
 * exception is caught here, the onSearch handler always goes on to call onSearchAction.
 */
private fun tryClearFocus(
    focusRequester: FocusRequester,
    focusManager: FocusManager
) {
    // Releasing focus may throw; a failure is only logged
    try {
        focusRequester.freeFocus()
        focusManager.clearFocus()
    } catch (e: Exception) {
        log.e("Failed to free focus: " + e.message)
    }
}

/**
 * A getter rather than a stored value, so Timber.tag is called on every access and tags the log
 * call that follows it.
 */
private val log get() = Timber.tag("SearchField")

@Preview
@Composable
private fun SearchFieldPreview() {
    // With inProgress false and non-empty text, the preview shows the search icon and no hint.
    PreviewSurface {
        SearchField(
            value = TextFieldValue("query"),
            onValueChange = {},
            onSearchAction = {},
            inProgress = false,
        )
    }
}
