/*
 * Drives the feedback sheet's state. A send click launches a coroutine that builds group or room
 * feedback, picked by the screen's source, from the trimmed message, the current user and the
 * build config, and sends it through the Discord repository. A successful send flips a remembered
 * flag, and an effect keyed on that flag pops the navigator with a positive result.
 */
package fm.here.ui.features.feedback

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue

import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter

import fm.here.base.data.BuildConfig
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.discord.DiscordRepository
import fm.here.core.features.discord.data.GroupFeedback
import fm.here.core.features.discord.data.RoomFeedback

import kotlinx.coroutines.launch

class FeedbackPresenter(
    private val authManager: AuthManager,
    private val buildConfig: BuildConfig,
    private val discordRepository: DiscordRepository,
    private val navigator: Navigator,
    private val screen: FeedbackSheet
) : Presenter<Feedback.State> {

    @Composable
    override fun present(): Feedback.State {
        val coroutineScope = rememberCoroutineScope()
        // Both flags are remembered so they survive recomposition, and isSending is passed into
        // the returned state.
        var isSending by remember { mutableStateOf(false) }
        var feedbackSent by remember { mutableStateOf(false) }

        // Keyed on feedbackSent, so the effect restarts whenever the flag changes, and it pops
        // only once the flag is true.
        LaunchedEffect(feedbackSent) {
            if (feedbackSent) {
                navigator.pop(Feedback.Result(true))
            }
        }

        return Feedback.State(
            isSending,
            { event ->
                when (event) {
                    is Feedback.Event.SendFeedbackClick -> coroutineScope.launch {
                        // Raised before the suspending send so the state reports sending while the
                        // request runs.
                        isSending = true
                        // With no signed-in user nothing is sent and the sheet stays open.
                        authManager.user.value?.let { user ->
                            when (val source = screen.source) {
                                is FeedbackSheet.FeedbackSource.Group -> {
                                    // Only a successful result sets the flag, so a failure leaves
                                    // the sheet open; a message such as "  hi " goes out as "hi".
                                    feedbackSent = discordRepository.sendGroupFeedback(
                                        GroupFeedback(
                                            event.message.trim(),
                                            source.groupId,
                                            user,
                                            buildConfig
                                        )
                                    )
                                        .isSuccess
                                }
                                is FeedbackSheet.FeedbackSource.Room -> {
                                    feedbackSent = discordRepository.sendRoomFeedback(
                                        RoomFeedback(
                                            event.message.trim(),
                                            source.roomId,
                                            user,
                                            buildConfig
                                        )
                                    )
                                        .isSuccess
                                }
                            }
                        }
                        // Lowered whether the send succeeded, failed or was skipped.
                        isSending = false
                    }
                }
            }
        )
    }
}
