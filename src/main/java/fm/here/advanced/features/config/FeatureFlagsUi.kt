/*
 * Renders the feature-flag screen from FeatureFlags.State: a top bar with back and refresh actions
 * sits above a lazy list with one row per name/value pair in state.flags. Every user action
 * becomes an event passed to state.send, so the composables keep no flag data of their own, only
 * whether a row's menu is open. Boolean and enum rows offer an edit menu that sends an override.
 * While a flag is overridden, they also show a remove button that sends the same event with null.
 * Read-only values are shown as text only.
 */
package fm.here.advanced.features.config

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import fm.here.advanced.R
import com.slack.circuit.runtime.ui.Ui
import fm.here.design.components.ActionRow
import fm.here.design.components.DropdownMenu
import fm.here.design.components.DropdownMenuItem
import fm.here.design.components.Icon
import fm.here.design.components.IconButton
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.TopBar
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.take
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.ScreenPreviews
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList

/**
 * The Circuit entry point only forwards to FeatureFlagsContent, which has a default modifier and
 * so can also be called directly, as the preview does.
 */
public object FeatureFlagsUi : Ui<FeatureFlags.State> {
  @Composable
  override fun Content(state: FeatureFlags.State, modifier: Modifier) {
    FeatureFlagsContent(state, modifier)
  }
}

@Composable
internal fun FeatureFlagsContent(
    state: FeatureFlags.State,
    modifier: Modifier = Modifier
) {
    // Refresh stays disabled while state.isRefreshing is true, so a second Refresh can't be sent
    // until the state reports the first one done. Only the top inset pads the list itself, which
    // keeps it below the bar. The bottom and horizontal insets go to contentPadding, so items can
    // scroll through those areas while the last item can still scroll fully into view.
    Scaffold(
        modifier = modifier,
        topBar = { contentPadding ->
            TopBar(
                title = "Feature Flags",
                onBackClick = { state.send(FeatureFlags.Event.GoBack) },
                modifier = Modifier.padding(contentPadding),
                actions = {
                    IconButton(
                        onClick = {
                            state.send(FeatureFlags.Event.Refresh)
                        },
                        enabled = !state.isRefreshing
                    ) {
                        Icon(painterResource(R.drawable.ic_refresh), null)
                    }
                }
            )
        }
    ) { contentPadding ->
        LazyColumn(
            modifier = Modifier.padding(contentPadding.take(PaddingValuesSides.Top)),
            contentPadding = contentPadding.take(
                PaddingValuesSides.Bottom + PaddingValuesSides.Horizontal
            )
        ) {
            // Rows are keyed by flag name, the pair's first element, so a row's remembered menu
            // state follows its flag when the list changes; names must be unique, because Compose
            // lazy lists reject duplicate keys. Enum choices are the enum class's constants,
            // listed by name in declaration order, and a pick is sent as OverrideString with that
            // name.
            items(
                state.flags,
                key = {
                    it.first
                }
            ) { (name, flag) ->
                when (flag) {
                    is FeatureFlags.State.Value.BooleanValue -> BooleanRow(
                        name,
                        flag.value,
                        flag.isOverridden,
                        { value ->
                            state.send(FeatureFlags.Event.OverrideBoolean(name, value))
                        }
                    )

                    is FeatureFlags.State.Value.EnumValue<*> -> EnumRow(
                        name,
                        flag.value.name,
                        flag.enumClass.java.enumConstants.map { it.name }.toPersistentList(),
                        flag.isOverridden,
                        { value ->
                            state.send(FeatureFlags.Event.OverrideString(name, value))
                        }
                    )

                    // Read-only values can't be overridden, so their row has no actions.
                    is FeatureFlags.State.Value.ReadonlyValue<*> -> ActionRow("$name: $flag") {}
                }
            }
        }
    }
}

/**
 * Row for a nullable Boolean flag; a null value prints as "null" in the label, e.g. "remove_label:
 * null". onValueChanged gets true or false from the menu, or null from the remove button, which
 * appears only while isOverridden.
 */
@Composable
private fun BooleanRow(
    name: String,
    value: Boolean?,
    isOverridden: Boolean,
    onValueChanged: (Boolean?) -> Unit
) {
    // Whether this row's menu is open; it is remembered per row and set back to false after a
    // choice or a dismiss.
    var showPopupMenu by remember { mutableStateOf(false) }
    ActionRow(
        text = "$name: $value",
        actions = {
            if (isOverridden) {
                IconButton(
                    onClick = {
                        onValueChanged(null)
                    }
                ) {
                    Icon(Icons.delete, "Remove")
                }
            }

            IconButton(
                onClick = {
                    showPopupMenu = true
                }
            ) {
                Icon(Icons.edit, "Edit")
                DropdownMenu(
                    expanded = showPopupMenu,
                    onDismissRequest = {
                        showPopupMenu = false
                    }
                ) {
                    // The value that is already overridden is not offered again
                    if (value != true || !isOverridden) {
                        DropdownMenuItem(
                            text = { Text("true") },
                            onClick = {
                                onValueChanged(true)
                                showPopupMenu = false
                            }
                        )
                    }
                    // With value = false and isOverridden = true, only "true" is offered; with
                    // isOverridden = false, both items appear whatever the value, null included.
                    if (value != false || !isOverridden) {
                        DropdownMenuItem(
                            text = { Text("false") },
                            onClick = {
                                onValueChanged(false)
                                showPopupMenu = false
                            }
                        )
                    }
                }
            }
        }
    )
}

/**
 * Same layout as BooleanRow, but for string choices: values is the full option list and value the
 * current one, which may be null and then prints as "null".
 */
@Composable
private fun EnumRow(
    name: String,
    value: String?,
    values: PersistentList<String>,
    isOverridden: Boolean,
    onValueChanged: (String?) -> Unit
) {
    var showPopupMenu by remember { mutableStateOf(false) }
    ActionRow(
        text = "$name: $value",
        actions = {
            if (isOverridden) {
                // Passing null through onValueChanged becomes OverrideString(name, null) in
                // FeatureFlagsContent.
                IconButton(
                    onClick = {
                        onValueChanged(null)
                    }
                ) {
                    Icon(Icons.delete, "Remove")
                }
            }

            IconButton(
                onClick = {
                    showPopupMenu = true
                }
            ) {
                Icon(Icons.edit, "Edit")
                DropdownMenu(
                    expanded = showPopupMenu,
                    onDismissRequest = {
                        showPopupMenu = false
                    }
                ) {
                    values.forEach {
                        // The current choice is left out only while overridden: for values [A, B,
                        // C], value B and isOverridden true, the menu lists A and C; when not
                        // overridden, it lists all three.
                        if (it != value || !isOverridden) {
                            DropdownMenuItem(
                                text = { Text(it) },
                                onClick = {
                                    onValueChanged(it)
                                    showPopupMenu = false
                                }
                            )
                        }
                    }
                }
            }
        }
    )
}

/**
 * One boolean without an override and one enum with an override, so both row variants render. The
 * enum row hides "PROMPT" from its menu and shows the remove button.
 */
@ScreenPreviews
@Composable
private fun FeatureFlagsContentPreview() {
    PreviewSurface {
        // send is a no-op, so taps in the preview change nothing.
        FeatureFlagsContent(
            FeatureFlags.State(
                flags = persistentListOf(
                    "remove_label" to FeatureFlags.State.Value.BooleanValue(
                        value = true,
                        isOverridden = false
                    ),
                    "showInAppUpdate" to FeatureFlags.State.Value.EnumValue(
                        value = fm.here.core.config.FeatureFlags.InAppUpdateType.PROMPT,
                        enumClass = fm.here.core.config.FeatureFlags.InAppUpdateType::class,
                        isOverridden = true
                    )
                ),
                isRefreshing = false,
                send = {}
            )
        )
    }
}
