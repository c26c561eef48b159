/*
 * Keeps two composable lambdas, each built once in an object field and handed out by a getter. One
 * is a loading indicator that runs inside an AnimatedContentScope and picks its content from a
 * Boolean. The other is a preview that drives SearchField from local text state.
 */
package fm.here.design.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import fm.here.design.theme.Icons

public object `ComposableSingletonsSearchFieldKt` {
    // Spinner while loading, otherwise a faded search icon.
    private val searchIndicator: @Composable AnimatedContentScope.(Boolean) -> Unit =
        { isLoading ->
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = 2.dp,
                )
            } else {
                // Both branches are 16dp, so switching between spinner and icon keeps the
                // indicator the same size.
                Icon(
                    painter = Icons.search,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp).alpha(
                        alpha = 0.3f
                    ),
                )
            }
        }

    /**
     * Returns the same lambda object on every call, so all callers share one instance.
     */
    public fun getSearchIndicator(): @Composable AnimatedContentScope.(Boolean) -> Unit {
        return searchIndicator
    }

    /**
     * remember keeps the TextFieldValue across recompositions, and onValueChange writes each edit
     * back into it, so the preview field shows what was typed.
     */
    private val searchFieldPreview: @Composable () -> Unit = {
        var textFieldValue by remember { mutableStateOf(TextFieldValue("")) }
        SearchField(
            value = textFieldValue,
            onValueChange = { textFieldValue = it },
            { },
            false,
        )
    }

    public fun getSearchFieldPreview(): @Composable () -> Unit {
        return searchFieldPreview
    }

}
