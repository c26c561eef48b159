/*
 * Builds one composable lambda that stacks five TextField variants in a column padded by 16 dp and
 * aligned top and start, differing only in value, status, limit and enabled flag.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsTextField {

    // Preview content: default, error, success, disabled and empty text fields.
    internal val textFieldPreview: @Composable () -> Unit = {
        Column(Modifier.padding(16.dp), Arrangement.Top, Alignment.Start) {
            // Every onValueChange here is an empty lambda, so typing never changes the shown value
            // and each field keeps its literal text.
            TextField(
                value = "Preview",
                onValueChange = { },
                label = "Label"
            )
            TextField(
                value = "Preview",
                onValueChange = { },
                label = "Label",
                status = TextFieldStatus.Error("Bad input")
            )
            // This is the only variant that passes limit, here 1000, and it pairs it with a
            // Success status.
            TextField(
                value = "Preview",
                onValueChange = { },
                label = "Label",
                status = TextFieldStatus.Success("Good input"),
                limit = 1000
            )
            TextField(
                value = "Preview",
                onValueChange = { },
                enabled = false,
                label = "Label"
            )
            // An empty value with the same label covers the case where no text has been entered.
            TextField(
                value = "",
                onValueChange = { },
                label = "Label"
            )
        }
    }
}
