/*
 * Draws the mood editor: a title, a focused text field styled with the chosen colours and font,
 * and colour and font pickers. Each user action is sent as an EditMood event through the state's
 * sink. The screen keeps no editing state of its own beyond the focus requester.
 */
package fm.here.ui.features.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.features.profile.data.Mood
import fm.here.design.components.Text
import fm.here.design.components.profile.MoodTextField
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.MessageColor
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.RequestFocusEffect
import fm.here.ui.R
import fm.here.ui.features.textstylepicker.MessageColorSelector
import fm.here.ui.features.textstylepicker.MessageFontFamilySelector

/**
 * Circuit UI entry point that only forwards to EditMoodContent, which the preview calls directly
 * with a hand-built state.
 */
object EditMoodUi : Ui<EditMood.State> {
    @Composable
    override fun Content(state: EditMood.State, modifier: Modifier) {
        EditMoodContent(state, modifier)
    }
}

@Composable
internal fun EditMoodContent(
    state: EditMood.State,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first, so it applies outside the background and paddings added
    // here.
    Column(
        modifier
            .background(ColorPalette.darkPurple)
            .fillMaxWidth()
            .consumeContentPadding()
            .padding(top = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.profile_set_mood),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = ColorPalette.white,
            fontSize = 16.sp,
            fontWeight = FontWeight.W700,
        )
        Spacer(modifier = Modifier.height(24.dp))
        // Remembered so that the same requester stays attached to the text field and is passed to
        // the focus effect across recompositions.
        val focusRequester = remember { FocusRequester() }
        MoodTextField(
            value = state.text,
            colors = state.colors.background,
            textColor = state.colors.content,
            onValueChange = remember(state) { { state.send(EditMood.Event.SetText(it)) } },
            onDone = remember(state) { { state.send(EditMood.Event.Done) } },
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(horizontal = 24.dp)
                .focusRequester(focusRequester),
            font = state.font
        )
        Spacer(modifier = Modifier.height(24.dp))
        // Picks a MessageColor, which the presenter stores as theme colours; the text field above
        // shows it again through state.colors.
        MessageColorSelector(
            state.colors, remember(state) { { state.send(EditMood.Event.SetColors(it)) } },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
        )
        Spacer(modifier = Modifier.height(24.dp))
        // Receives the selected font, a sink for SetFont events and the current colours.
        MessageFontFamilySelector(
            state.font,
            remember(state) { { state.send(EditMood.Event.SetFont(it)) } },
            state.colors, Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
        )
        // Given the requester attached to the text field above, so focus is requested for the mood
        // text.
        fm.here.design.util.RequestFocusEffect(focusRequester)
    }
}

@Preview
@Composable
internal fun EditMoodPreview(
    mood: Mood = Mood(
        text = "Feeling Moody",
        theme = Mood.Theme(
            Mood.Theme.Colors(
                primaryForeground = MessageColor.default.content,
                primaryBackground = MessageColor.default.background,
            ),
            null
        )
    )
) {
    PreviewSurface(Modifier.fillMaxSize()) {
        // The sample mood has a null font, so the elvis fallback is used. Its colours are looked
        // up from the default foreground and background.
        EditMoodContent(
            state = EditMood.State.EMPTY.copy(
                text = mood.text,
                font = mood.theme?.primaryFont ?: "",
                colors = MessageColor.getOrDefault(
                    mood.theme?.colors?.primaryBackground,
                    mood.theme?.colors?.primaryForeground
                )
            )
        )
    }
}
