/*
 * Holds composable lambdas as fields of a singleton object, so each one is created once and the
 * same instance is handed to every caller. One field is a preview that gives
 * `EmojiPicker.State.EMPTY` a generated list of header and reaction items and renders
 * `EmojiPickerContent`. The others are small slot bodies: icon-and-label rows, dialog title and
 * body text, and a clear icon.
 */
package fm.here.ui.features.emojipicker

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import fm.here.core.data.Emoji
import fm.here.core.data.ReactionOption
import fm.here.core.data.toImmutableList
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.theme.Icons
import fm.here.ui.R

object ComposableSingletonsEmojiPickerUi {
    /**
     * Only `items` is replaced through `copy`, so every other state field keeps its `EMPTY` value.
     */
    internal val allCategoriesPreview:
        @Composable()
        () -> Unit =
        {
            val state = EmojiPicker.State.EMPTY
            // Sample content: each header followed by one reaction per letter A..Z
            val reactions =
                buildList<EmojiPicker.State.GridItem> {
                    // Headers are visited in their declaration order, so with 3 entries the list
                    // would hold 3 × 27 = 81 items.
                    for (category in EmojiPicker.State.HeaderItem.entries) {
                        // The header goes in before its reactions, so the flat list reads header,
                        // then its 26 items. Each item also names that header in header.
                        add(category)
                        // `'A' + it` shifts the character code, so `it` values 0..25 give the
                        // labels "A" through "Z".
                        repeat(26) {
                            add(
                                EmojiPicker.State.ReactionItem(
                                    header = category,
                                    reaction = ReactionOption(Emoji(('A' + it).toString())),
                                ),
                            )
                        }
                    }
                }
            EmojiPickerContent(
                state = state.copy(items = reactions.toImmutableList()),
            )
        }
    /**
     * The `RowScope` receiver places the 16.dp icon and the label side by side; the icon has no
     * content description.
     */
    internal val addButtonContent:
        @Composable()
        RowScope.() -> Unit =
        {
            Icon(Icons.addReaction, contentDescription = null, modifier = Modifier.size(16.dp))
            Text(text = "Add")
        }
    /**
     * This text and the title below are literal strings, while `createButtonContent` reads its
     * label from resources.
     */
    internal val removeDialogText:
        @Composable()
        () -> Unit =
        {
            Text(text = "You can always add this back later from the Emote Library")
        }
    internal val removeDialogTitle:
        @Composable()
        () -> Unit =
        {
            Text(text = "Remove from My Stuff?")
        }
    /**
     * `stringResource` resolves the label from the current configuration each time this composes.
     */
    internal val createButtonContent:
        @Composable()
        RowScope.() -> Unit =
        {
            Icon(Icons.face, contentDescription = null, modifier = Modifier.size(16.dp))
            Text(text = stringResource(id = R.string.emotes_button_create))
        }
    internal val clearIcon:
        @Composable()
        () -> Unit =
        {
            Icon(Icons.clear, contentDescription = null)
        }
}
