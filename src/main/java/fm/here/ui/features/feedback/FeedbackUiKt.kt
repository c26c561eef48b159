/*
 * Draws the feedback form for a Circuit screen from Feedback.State and reports the user's action
 * back through that state. The draft message lives only in this composable, held with
 * rememberRetained, and leaves it only when the send button fires SendFeedbackClick carrying the
 * text. While state.isSending is true, both the field and the button are disabled and the button
 * shows progress. The preview drives the same content with a no-op send callback.
 */
package fm.here.ui.features.feedback

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.retained.rememberRetained
import fm.here.design.components.Button
import fm.here.design.components.Text
import fm.here.design.components.TextField
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.LightTheme
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.ui.R

/**
 * Passed as both minLines and maxLines, so the field stays exactly twenty lines tall however much
 * text it holds.
 */
private const val MaxFeedbackLines = 20

@Composable
internal fun FeedbackContent(
    state: Feedback.State,
    modifier: Modifier = Modifier,
) {
    // Kept in Circuit's retained state rather than the presenter, so the draft is not lost when
    // the composition is rebuilt, and the presenter first sees the text in the click event.
    var message by rememberRetained { mutableStateOf("") }

    // The fixed 500dp height is what gives the weighted text field a bounded space to fill between
    // the title and the button.
    Column(
        modifier = modifier
            .background(ColorPalette.white)
            .fillMaxWidth()
            .consumeContentPadding()
            .height(500.dp)
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        LightTheme {
            Text(
                text = stringResource(R.string.group_feedback_title),
                fontSize = 20.sp,
                fontWeight = FontWeight.W700,
            )
            Spacer(Modifier.height(32.dp))
            // weight(1f) gives the field whatever height is left after the title, the button and
            // the two 32dp spacers.
            TextField(
                value = message,
                onValueChange = { message = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(Shapes.sheet)
                    .weight(1f),
                enabled = !state.isSending,
                label = stringResource(R.string.group_feedback_label),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences
                ),
                minLines = MaxFeedbackLines,
                maxLines = MaxFeedbackLines,
                limit = 1000,
            )
            Spacer(Modifier.height(32.dp))
            // Enabled only when nothing is being sent and the text has a non-whitespace character,
            // so a draft of "   " cannot be sent.
            Button(
                onClick = { state.send(Feedback.Event.SendFeedbackClick(message)) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isSending && message.isNotBlank(),
                color = ColorPalette.herePurple,
                contentColor = ColorPalette.white,
                progressIndicator = state.isSending,
                content = { Text(text = stringResource(R.string.group_feedback_send)) },
            )
        }
    }
}

/**
 * Preview with isSending false, so the field is editable and the button turns on once text is
 * typed.
 */
@Preview
@Composable
fun FeedbackPreview() {
    PreviewSurface(modifier = Modifier.fillMaxSize()) {
        FeedbackContent(
            Feedback.State(
                isSending = false,
                send = {},
            )
        )
    }
}
