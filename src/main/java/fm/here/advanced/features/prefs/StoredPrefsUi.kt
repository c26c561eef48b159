/*
 * Shows a screen listing stored preferences and lets the user edit or delete each one.
 * StoredPrefsUi passes Circuit's state to StoredPrefsContent, which lays out a scaffold whose list
 * turns each name-value pair of state.prefs into a row chosen by the value's type. Rows hold only
 * short-lived UI state, such as whether a menu is open or text being typed, and report edits
 * through a callback. StoredPrefsItem wraps each callback value with that Value's updateAction and
 * sends the result to state, so the displayed values change only when new state arrives.
 */
package fm.here.advanced.features.prefs

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.slack.circuit.runtime.ui.Ui
import fm.here.design.components.ActionRow
import fm.here.design.components.DropdownMenu
import fm.here.design.components.DropdownMenuItem
import fm.here.design.components.Icon
import fm.here.design.components.IconButton
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.TextField
import fm.here.design.components.TextFieldStatus
import fm.here.design.components.TopBar
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.take
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.ScreenPreviews

/**
 * Circuit entry point that adds nothing of its own: it passes state and modifier straight through,
 * so the preview below calls StoredPrefsContent directly.
 */
object StoredPrefsUi : Ui<StoredPrefs.State> {

    @Composable
    override fun Content(state: StoredPrefs.State, modifier: Modifier) {
        StoredPrefsContent(state, modifier)
    }

}

/**
 * The back arrow only sends GoBack and does not navigate itself, so whatever handles state's
 * events is left to act on it.
 */
@Composable
public fun StoredPrefsContent(
    state: StoredPrefs.State,
    modifier: Modifier = Modifier
) {
    // The top inset becomes an outer modifier so the list starts below the bar, while the bottom
    // and horizontal insets become contentPadding, so items can scroll through that space instead
    // of being clipped at its edge.
    Scaffold(
        modifier = modifier,
        topBar = { contentPadding ->
            TopBar(
                title = "Stored Prefs",
                onBackClick = { state.send(StoredPrefs.Event.GoBack) },
                modifier = Modifier.padding(contentPadding)
            )
        },
        content = { contentPadding ->
            LazyColumn(
                modifier = Modifier.padding(contentPadding.take(PaddingValuesSides.Top)),
                contentPadding = contentPadding.take(PaddingValuesSides.Bottom + PaddingValuesSides.Horizontal)
            ) {
                // Each row is keyed by its pref name, so remembered menu and text state stays with
                // the same pref when the list changes; names must be distinct, because LazyColumn
                // rejects duplicate keys.
                items(items = state.prefs, key = { (key, _) -> key }) { item -> StoredPrefsItem(item, state) }
            }
        }
    )
}

/**
 * Picks the row for the value's type. Every change goes out as the value's own event; null removes
 * the pref.
 */
@Composable
private fun StoredPrefsItem(item: Pair<String, StoredPrefs.State.Value>, state: StoredPrefs.State) {
    val (name, value) = item
    when (value) {
        is StoredPrefs.State.Value.BooleanValue -> BooleanRow(name, value.value) { state.send(value.updateAction(it)) }
        is StoredPrefs.State.Value.IntValue -> IntRow(name, value.value) { state.send(value.updateAction(it)) }
        is StoredPrefs.State.Value.StringValue -> StringRow(name, value.value) { state.send(value.updateAction(it)) }
    }
}

/**
 * The label prints the raw value, so an unset pref reads as, for example, "flag: null"; the same
 * holds for IntRow and StringRow.
 */
@Composable
internal fun BooleanRow(
    name: String,
    value: Boolean?,
    onValueChanged: (Boolean?) -> Unit,
) {
    // Menu visibility is row-local UI state, and opening the menu sends nothing until an option is
    // picked.
    var showPopupMenu by remember { mutableStateOf(false) }
    ActionRow(
        text = "$name: $value",
        actions = {
            IconButton(onClick = { showPopupMenu = true }) {
                Icon(Icons.edit, contentDescription = "Edit")
                DropdownMenu(
                    expanded = showPopupMenu,
                    onDismissRequest = { showPopupMenu = false }
                ) {
                    // Only options that differ from the current value are offered: true shows just
                    // Set false, false shows just Set true, and null shows both.
                    if (value != true) {
                        DropdownMenuItem(
                            onClick = { onValueChanged(true); showPopupMenu = false }
                        ) {
                            Text("Set true")
                        }
                    }
                    if (value != false) {
                        DropdownMenuItem(
                            onClick = { onValueChanged(false); showPopupMenu = false }
                        ) {
                            Text("Set false")
                        }
                    }
                }
            }
            IconButton(onClick = { onValueChanged(null) }) {
                // Delete skips the menu and reports null at once, with no confirmation step.
                Icon(Icons.remove, contentDescription = "Delete")
            }
        }
    )
}

@Composable
internal fun IntRow(
    name: String,
    value: Int?,
    onValueChanged: (Int?) -> Unit,
) {
    ActionRow(
        text = "$name: $value",
        actions = {
            var showPopupMenu by remember { mutableStateOf(false) }
            IconButton(onClick = { showPopupMenu = true }) {
                Icon(Icons.edit, contentDescription = "Edit")
                DropdownMenu(
                    expanded = showPopupMenu,
                    onDismissRequest = { showPopupMenu = false }
                ) {
                    // The field starts from the value as text, with null becoming an empty field;
                    // typing changes only this local copy until Done is pressed.
                    var currentValue by remember { mutableStateOf(value?.toString() ?: "") }
                    TextField(
                        value = currentValue,
                        onValueChange = { currentValue = it },
                        label = name,
                        status = TextFieldStatus.Hidden,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                if (currentValue.toIntOrNull() != null) {
                                    // Done commits only text that parses as an Int: "42" sends 42,
                                    // while "", "4x" or "3000000000" (beyond Int range) give null
                                    // from toIntOrNull, so nothing is sent and the menu stays
                                    // open.
                                    onValueChanged(currentValue.toInt())
                                    showPopupMenu = false
                                }
                            }
                        )

                    )
                }
            }
            IconButton(onClick = { onValueChanged(null) }) {
                Icon(Icons.remove, contentDescription = "Delete")
            }
        }
    )
}

@Composable
internal fun StringRow(
    name: String,
    value: String?,
    onValueChanged: (String?) -> Unit,
) {
    ActionRow(
        text = "$name: $value",
        actions = {
            var showPopupMenu by remember { mutableStateOf(false) }
            IconButton(onClick = { showPopupMenu = true }) {
                Icon(Icons.edit, contentDescription = "Edit")
                DropdownMenu(
                    expanded = showPopupMenu,
                    onDismissRequest = { showPopupMenu = false }
                ) {
                    // A null value starts as an empty field, and Done sends whatever text is
                    // there, so clearing the field sends an empty string rather than null; only
                    // the delete button sends null.
                    var currentValue by remember { mutableStateOf(value ?: "") }
                    TextField(
                        value = currentValue,
                        onValueChange = { currentValue = it },
                        label = name,
                        status = TextFieldStatus.Hidden,
                        keyboardOptions = KeyboardOptions(
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                onValueChanged(currentValue)
                                showPopupMenu = false
                            }
                        )
                    )
                }
            }
            IconButton(onClick = { onValueChanged(null) }) {
                Icon(Icons.remove, contentDescription = "Delete")
            }
        }
    )
}


@ScreenPreviews
@Composable
private fun StoredPrefsContentPreview() = PreviewSurface {
    StoredPrefsContent(
        state = StoredPrefs.State.EMPTY
    )
}
