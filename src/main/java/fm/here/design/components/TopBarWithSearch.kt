/*
 * Shows a top bar that switches between caller-supplied toolbar content and a search field with a
 * close button, animating between the two. The caller holds all state: `showSearch` picks the
 * mode, and the query comes in as `query` and goes out through `onQueryChange`. The previews show
 * the usual wiring, with local state flipped by a search icon and reset by the close button.
 */
package fm.here.design.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.design.theme.Icons
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.PreviewSurface

/**
 * Holds no state of its own. Changes to `showSearch` and `query` only take effect when the caller
 * recomposes with new values.
 */
@Composable
fun TopBarWithSearch(
    showSearch: Boolean,
    query: TextFieldValue,
    onQueryChange: (TextFieldValue) -> Unit,
    onSearchAction: () -> Unit,
    onSearchCloseClick: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.Transparent,
    contentColor: Color = LocalContentColor.current,
    elevation: Dp = 0.dp,
    contentPadding: PaddingValues = TopBarContentPadding,
    shape: Shape = RectangleShape,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    searchInProgress: Boolean = false,
    content: @Composable RowScope.() -> Unit
) {
    // The `Surface` wraps both modes, so shape, background, elevation and content colour stay the
    // same while the inner content animates.
    Surface(
        modifier = modifier,
        shape = shape,
        color = backgroundColor,
        contentColor = contentColor,
        elevation = elevation
    ) {
        // The fixed height `TopBarHeight`, plus full width and padding, keeps the bar the same
        // size in both modes. With `CenterEnd` alignment, content narrower than the bar sits at
        // the right edge during the transition.
        AnimatedContent(
            targetState = showSearch,
            modifier = Modifier
                .fillMaxWidth()
                .padding(contentPadding)
                .height(TopBarHeight),
            transitionSpec = {
                if (targetState) {
                    // Opening the search: the search row fades in and grows from the start edge
                    // while the toolbar fades out.
                    fadeIn() + expandHorizontally(expandFrom = Alignment.Start) togetherWith fadeOut()
                } else {
                    // Closing the search: the toolbar fades in while the search row fades out and
                    // shrinks toward the start edge, mirroring the opening.
                    fadeIn() togetherWith fadeOut() + shrinkHorizontally(shrinkTowards = Alignment.Start)
                }
            },
            contentAlignment = Alignment.CenterEnd,
            label = "search"
        ) { isSearch ->
            if (isSearch) {
                // Only show search bar
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // `weight(1f)` gives the field all the width left after the 12 dp spacer and
                    // the close button.
                    SearchField(
                        value = query,
                        onValueChange = onQueryChange,
                        onSearchAction = onSearchAction,
                        modifier = Modifier.weight(1f),
                        inProgress = searchInProgress
                    )
                    Spacer(modifier = Modifier.size(12.dp))
                    // Only calls `onSearchCloseClick`. Hiding the field and clearing the query are
                    // up to the caller.
                    ActionButton(
                        Icons.clear,
                        null,
                        onSearchCloseClick
                    )
                }
            } else {
                // Show toolbar & actions
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = horizontalArrangement,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Runs in the row's `RowScope`, so children can use `weight`. The preview's
                    // title does this to push the icon to the end.
                    content()
                }
            }
        }
    }
}

@Preview
@Composable
private fun TopBarWithSearchPreview(isSearchOpen: Boolean = false) {
    PreviewSurface {
        // The `isSearchOpen` parameter sets only the initial value. After that, `remember` keeps
        // the local state across recompositions.
        var searchOpen by remember { mutableStateOf(isSearchOpen) }
        var searchQuery by remember {
            mutableStateOf(TextFieldValue())
        }

        // Closing also resets the query to an empty `TextFieldValue`, so reopening the search
        // starts blank.
        TopBarWithSearch(
            showSearch = searchOpen,
            query = searchQuery,
            onQueryChange = {
                searchQuery = it
            },
            onSearchAction = {

            },
            onSearchCloseClick = {
                searchOpen = false
                searchQuery = TextFieldValue()
            }
        ) {
            Text(
                "TopBarWithSearch",
                modifier = Modifier.weight(1f),
                fontSize = 24.sp,
                fontWeight = FontWeight.W800,
                maxLines = 1
            )
            // Sets `searchOpen`, which recomposes the bar with `showSearch = true` and starts the
            // opening animation.
            IconButton(
                onClick = {
                    searchOpen = true
                }
            ) {
                Icon(
                    Icons.search,
                    contentDescription = "Address"
                )
            }
        }
    }
}

@Preview
@Composable
private fun TopBarWithSearchPreview_SearchOpen() {
    // Passes `true`, so this preview first renders the bar in search mode.
    TopBarWithSearchPreview(true)
}
