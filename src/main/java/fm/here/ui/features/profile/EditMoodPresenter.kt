/*
 * Backs the mood-editing sheet. It keeps the draft text, font and colours in saveable Compose
 * state, seeded from the screen's mood. It hands them to the UI as an EditMood.State whose event
 * sink changes that state. The result is written to the profile repository only when the presenter
 * leaves composition. The Done event pops the navigator, which disposes the presenter and so
 * triggers the save, and leaving the sheet any other way saves too.
 */
package fm.here.ui.features.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue

import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter

import fm.here.core.analytics.Analytics
import fm.here.core.data.UpdatableField
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.profile.update
import fm.here.core.features.profile.data.Mood
import fm.here.design.theme.FontOptions
import fm.here.design.theme.MessageColor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EditMoodPresenter(
    private val analytics: Analytics,
    private val coroutineScope: CoroutineScope,
    private val navigator: Navigator,
    private val screen: EditMoodSheet,
    private val userProfileRepository: UserProfileRepository
) : Presenter<EditMood.State> {

    @Composable
    override fun present(): EditMood.State = with(screen) {

        // A null mood starts the editor with empty text and the default font and colours.
        var text by rememberSaveable { mutableStateOf(mood?.text ?: "") }
        var font by rememberSaveable {
            mutableStateOf(mood?.theme?.primaryFont ?: FontOptions.default.first)
        }
        // Colours are held as Mood.Theme.Colors, the shape saved to the profile, and are converted
        // to MessageColor only when the UI state is built.
        var primaryColors by rememberSaveable {
            mutableStateOf(
                mood?.theme?.colors ?: MessageColor.default.toThemeColors()
            )
        }

        DisposableEffect(Unit) {
            // Saves the edited mood once the sheet leaves composition
            onDispose {
                // Blank text becomes null, which clears the mood. Other text is trimmed, so "  hi
                // " is stored as "hi" with the current colours and font.
                val updated = text
                    .takeIf { it.isNotBlank() }
                    ?.let { Mood(it.trim(), Mood.Theme(primaryColors, font)) }

                // Uses the injected scope because a scope tied to this composition would already
                // be cancelled on disposal.
                coroutineScope.launch {
                    val original = mood

                    userProfileRepository.update(
                        mood = UpdatableField.update(
                            updated
                        )
                    ).fold(
                        onSuccess = {
                            if (updated != null) {
                                // The flags compare the trimmed text and the whole theme against
                                // the mood the sheet opened with, so saving an unchanged mood
                                // reports both as false.
                                analytics.moodUpdated(
                                    textChanged = updated.text != original?.text,
                                    themeChanged = updated.theme != original?.theme
                                )
                            } else {
                                analytics.moodRemoved()
                            }
                        },
                        onFailure = {

                        }
                    )
                }
            }
        }
        EditMood.State(
            text = text,
            font = font,
            colors = primaryColors.toMessageColor()
        ) { event ->
            when (event) {
                is EditMood.Event.SetFont -> font = event.font
                is EditMood.Event.SetColors -> primaryColors = event.colors.toThemeColors()
                is EditMood.Event.SetText -> text = event.text
                EditMood.Event.Done -> navigator.pop()
            }
        }
    }

    companion object {
        private fun MessageColor.toThemeColors() =
            Mood.Theme.Colors(primaryForeground = this.content, primaryBackground = this.background)

        /**
         * Looks up the palette entry by background first and then foreground, the opposite order
         * from the fields written in toThemeColors.
         */
        private fun Mood.Theme.Colors.toMessageColor() =
            MessageColor.getOrDefault(this.primaryBackground, this.primaryForeground)
    }
}
