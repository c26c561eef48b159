package fm.here.ui.features.welcome

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fm.here.core.features.social.RevivedSocialError
import fm.here.ui.R

@Composable
private fun messageFallbacks(): MessageFallbacks = MessageFallbacks(
    media = stringResource(R.string.revived_messages_media),
    invite = stringResource(R.string.revived_messages_invite),
    unsupported = stringResource(R.string.revived_messages_unsupported)
)

@Composable
fun socialErrorText(error: RevivedSocialError): String = stringResource(
    when (error) {
        RevivedSocialError.Invalid -> R.string.revived_social_invalid
        RevivedSocialError.Rejected -> R.string.revived_social_rejected
        // Unauthorized and NotFound show the same denied text, so users cannot tell a withheld
        // item from a missing one.
        RevivedSocialError.Unauthorized -> R.string.revived_social_denied
        RevivedSocialError.NotFound -> R.string.revived_social_denied
        RevivedSocialError.RateLimited -> R.string.revived_rooms_rate_limited
        RevivedSocialError.Network -> R.string.revived_rooms_network_error
        RevivedSocialError.UnreadablePhoto -> R.string.revived_board_photo_unreadable
        RevivedSocialError.Unavailable -> R.string.revived_rooms_error
    }
)
