/*
 * Keeps composable lambdas as fields of a single object, so each lambda instance is created once
 * and shared by every caller instead of being rebuilt at each call site. Two of them draw
 * design-system icons, and the third builds a TemplatePicker.State by copying the EMPTY state and
 * hands it to TemplatePickerContent, so preview data goes through the same rendering path as real
 * state.
 */
package fm.here.ui.features.templatepicker

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fm.here.core.data.immutableListOf
import fm.here.core.features.templates.data.RoomTemplate
import fm.here.core.features.templates.data.RoomTemplateCategory
import fm.here.design.components.Icon
import fm.here.design.theme.Icons
import fm.here.ui.R

internal object `ComposableSingletonsTemplatePickerUiKt` {
    /**
     * The content description is looked up from string resources, so it follows the device locale;
     * the 2 dp padding insets the glyph inside its slot.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            Icons.search,
            stringResource(R.string.template_picker_search_template),
            Modifier.padding(2.dp)
        )
    }

    /**
     * Unlike the search icon, the content description here is a fixed English string and is not
     * localized.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.arrowBack,
            "Back"
        )
    }

    // Preview content: sample categories, "load more" state and a single template
    internal val loadingMorePreview: @Composable () -> Unit = {
        val state = TemplatePicker.State.EMPTY.copy(
            loadingState = TemplatePicker.State.LoadingState.LoadingMore,
            chosenCategory = RoomTemplateCategory.ALL,
            categories = immutableListOf(
                RoomTemplateCategory.ALL,
                RoomTemplateCategory.EMPTY.copy("1", "New"),
                RoomTemplateCategory.EMPTY.copy("2", "Popular"),
                RoomTemplateCategory.EMPTY.copy("3", "Chill"),
                RoomTemplateCategory.EMPTY.copy("4", "Romance"),
                RoomTemplateCategory.EMPTY.copy("5", "Activities")
            ),
            templates = immutableListOf(
                RoomTemplate.EMPTY.copy(
                    name = "Preview Template",
                    description = "This is a preview for a template"
                )
            )
        )
        TemplatePickerContent(state = state)
    }
}
