package fm.here.ui.features.chats.skin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.core.features.chat.data.ChatFonts
import fm.here.core.features.chat.data.orEmpty
import fm.here.design.components.Text
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.take

// Fonts tab: font pickers for the chat name, names and time stamps, and system messages.
@Composable
private fun FontsTabContent(
    fonts: ChatFonts?,
    onFontSelected: (ChatFonts) -> Unit,
    contentPadding: PaddingValues, modifier: Modifier = Modifier,
) {

    // Padding comes after verticalScroll, so the vertical padding scrolls with the content instead
    // of insetting the viewport.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(contentPadding.take(PaddingValuesSides.vertical)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The horizontal sides go to each child, not the Column, so the selectors get them as
        // contentPadding instead of being inset as a whole.
        val horizontalPaddings = contentPadding.take(PaddingValuesSides.horizontal)

        Text(
            "Chat Name",
            style = FontSectionTextStyle,
            modifier = Modifier.padding(horizontalPaddings),
        )

        // Keyed on fonts so the lambda copies the current value; a stale fonts would reset the
        // other two fields on the next pick. A null fonts goes through orEmpty() first, so a pick
        // still yields a ChatFonts.
        FontFamilySelector(
            title = fonts?.title,
            onFontSelected = remember(fonts, onFontSelected) {
                { fontTitle -> onFontSelected(fonts.orEmpty().copy(title = fontTitle)) }
            },
            contentPadding = horizontalPaddings
        )

        Spacer(Modifier.size(16.dp))

        Text(
            "Names and Time Stamps",
            style = FontSectionTextStyle,
            modifier = Modifier.padding(horizontalPaddings),
        )

        // Only section changes; title and system are kept from fonts.
        FontFamilySelector(
            title = fonts?.section,
            onFontSelected = remember(fonts, onFontSelected) {
                { fontTitle -> onFontSelected(fonts.orEmpty().copy(section = fontTitle)) }
            },
            contentPadding = horizontalPaddings
        )

        Spacer(Modifier.size(16.dp))

        Text(
            "System Messages",
            style = FontSectionTextStyle,
            modifier = Modifier.padding(horizontalPaddings),
        )

        FontFamilySelector(
            title = fonts?.system,
            onFontSelected = remember(fonts, onFontSelected) {
                { fontTitle -> onFontSelected(fonts.orEmpty().copy(system = fontTitle)) }
            },
            contentPadding = horizontalPaddings,
        )
    }
}

private val FontSectionTextStyle = TextStyle(fontSize = 16.sp, lineHeight = 20.sp)
