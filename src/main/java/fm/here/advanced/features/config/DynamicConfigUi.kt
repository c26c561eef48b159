/*
 * Renders the dynamic config screen as a top bar with back and restart actions above a lazy list
 * with one row per config entry. Each row is picked by the value's type: string and JSON values
 * share a text row, and integers get a numeric row. Edits stay local to a dropdown text field
 * until the keyboard's Done action sends an override event through state.send. The reset icon,
 * shown only for overridden entries, sends null to clear the override.
 */
package fm.here.advanced.features.config

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.unit.dp
import com.slack.circuit.runtime.ui.Ui
import fm.here.design.components.ActionRow
import fm.here.design.components.DropdownMenu
import fm.here.design.components.Icon
import fm.here.design.components.IconButton
import fm.here.design.components.Scaffold
import fm.here.design.components.SmallButton
import fm.here.design.components.TextField
import fm.here.design.components.TextFieldStatus
import fm.here.design.components.TopBar
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.take
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.ScreenPreviews

object DynamicConfigUi : Ui<DynamicConfig.State> {

    @Composable
    override fun Content(state: DynamicConfig.State, modifier: Modifier) {
        DynamicConfigContent(state, modifier)
    }
}

@Composable
internal fun DynamicConfigContent(state: DynamicConfig.State, modifier: Modifier = Modifier) {
	Scaffold(
		{ contentPadding ->
			TopBar(
				"Dynamic Config",
				{ state.send(DynamicConfig.Event.GoBack) },
				Modifier.padding(contentPadding),
			) {
				SmallButton("Restart", { state.send(DynamicConfig.Event.Restart) })
				Spacer(Modifier.size(16.dp))
			}
		},
		modifier.fillMaxSize(),
	) { contentPadding ->
		val listPadding = contentPadding.take(PaddingValuesSides.Bottom + PaddingValuesSides.Horizontal)

		// The top inset is applied outside the list, while the bottom and horizontal insets become
		// content padding, so rows scroll through those insets instead of being clipped by them.
		LazyColumn(
			modifier = Modifier.padding(contentPadding.take(PaddingValuesSides.Top)),
			contentPadding = listPadding,
		) {
			// Rows are keyed by the full config name, so names must be unique in configValues. The
			// prefix is stripped only for display, and events keep the full name: e.g.
			// "int/timeout" is shown as "timeout" but OverrideInt carries "int/timeout".
			items(
				state.configValues,
				key = { it.first },
			) { (name, value) ->
				when (value) {
					is DynamicConfig.State.Value.StringValue, is DynamicConfig.State.Value.JsonStringValue<*> -> StringRow(
						name = name.removePrefix("string/"),
						value = value.toString(),
						isOverridden = value.isOverridden,
						onValueChanged = { state.send(DynamicConfig.Event.OverrideString(name, it)) },
					)

					is DynamicConfig.State.Value.IntValue -> IntRow(
						name = name.removePrefix("int/"),
						value = value.value,
						isOverridden = value.isOverridden,
						onValueChanged = { state.send(DynamicConfig.Event.OverrideInt(name, it)) },
					)
				}
			}
		}
	}
}

@Composable
private fun IntRow(
	name: String,
	value: Int?,
	isOverridden: Boolean,
	onValueChanged: (Int?) -> Unit,
) {
	// Whether the edit dropdown is open; this is local to the row and is lost when the row leaves
	// composition.
	var showPopupMenu by remember { mutableStateOf(false) }

	ActionRow("$name: $value") {
		if (isOverridden) {
			// Clears the override
			IconButton(onClick = { onValueChanged(null) }) {
				Icon(Icons.clear, contentDescription = "Reset")
			}
		}
		IconButton(onClick = { showPopupMenu = true }) {
			Icon(Icons.edit, contentDescription = "Edit")
			DropdownMenu(expanded = showPopupMenu, onDismissRequest = { showPopupMenu = false }) {
				// Seeded from the displayed value; nothing is sent until Done.
				var currentValue by remember { mutableStateOf(value.toString()) }
				// Text that is not an integer, e.g. "12a" or an empty field, parses to null, so
				// Done then clears the override just as the reset button does.
				TextField(
					value = currentValue,
					onValueChange = { currentValue = it },
					label = name,
					status = TextFieldStatus.Hidden,
					maxLines = 1,
					keyboardOptions = KeyboardOptions(
						keyboardType = KeyboardType.Number,
						imeAction = ImeAction.Done,
					),
					keyboardActions = KeyboardActions(
						onDone = {
							onValueChanged(currentValue.toIntOrNull())
							showPopupMenu = false
						},
					),
				)
			}
		}
	}
}

@Composable
private fun StringRow(
	name: String,
	value: String?,
	isOverridden: Boolean,
	onValueChanged: (String?) -> Unit,
) {
	var showPopupMenu by remember { mutableStateOf(false) }

	// Allows up to 99 lines so long JSON values can be read in full, with the name on its own line
	// above the value.
	ActionRow(
		"$name:\n$value",
		maxLines = 99,
	) {
		if (isOverridden) {
			// Clears the override
			IconButton(onClick = { onValueChanged(null) }) {
				Icon(Icons.clear, contentDescription = "Reset")
			}
		}
		IconButton(onClick = { showPopupMenu = true }) {
			Icon(Icons.edit, contentDescription = "Edit")
			DropdownMenu(expanded = showPopupMenu, onDismissRequest = { showPopupMenu = false }) {
				// A null value starts the field empty rather than with the text "null".
				var currentValue by remember { mutableStateOf(value.orEmpty()) }
				// Unlike the int row, the text is sent as typed, so an empty field sets an
				// empty-string override rather than clearing it.
				TextField(
					value = currentValue,
					onValueChange = { currentValue = it },
					label = name,
					status = TextFieldStatus.Hidden,
					maxLines = 99,
					keyboardOptions = KeyboardOptions(
						imeAction = ImeAction.Done,
					),
					keyboardActions = KeyboardActions(
						onDone = {
							onValueChanged(currentValue)
							showPopupMenu = false
						},
					),
				)
			}
		}
	}
}

@ScreenPreviews
@Composable
private fun DynamicConfigContentPreview() = PreviewSurface {
	// Previews the screen with no rows, showing only the top bar.
	DynamicConfigContent(DynamicConfig.State.EMPTY)
}
