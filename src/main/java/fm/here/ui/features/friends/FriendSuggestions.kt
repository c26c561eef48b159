/*
 * Builds pieces of the friend-suggestion list: a faded one-line header and a row that wraps
 * FriendRow. The row turns the suggestion's source into a localized reason line and puts
 * FriendAddButton in the action slot. Taps on the row go to onClick, while add and message taps go
 * through the button, which also receives the sent-request status.
 */
package fm.here.ui.features.friends

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.core.features.friends.data.SuggestionSource
import fm.here.design.components.Text
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R

@Composable
fun SuggestionHeader(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp),
) {
    // Modifier order matters here: alpha fades the whole header, height fixes it at 48dp,
    // wrapContentSize pins the text at the vertical center on the start side, and the padding then
    // insets that wrapped text.
    Text(
        text = stringResource(R.string.friends_suggested_header),
        modifier = modifier
            .alpha(0.5f)
            .height(48.dp)
            .wrapContentSize(Alignment.CenterStart)
            .padding(contentPadding),
        fontSize = 14.sp,
        fontWeight = FontWeight.W600,
        maxLines = 1,
    )
}

@Composable
fun SuggestionRow(
    user: UserSummary?,
    source: SuggestionSource,
    status: SentRequestStatus?,
    onClick: () -> Unit,
    onAddClick: () -> Unit,
    onMessageClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(16.dp),
) {
    // The clickable is chained before FriendRow appends contentPadding, so the padded area is part
    // of the tap target.
    FriendRow(
        user = user,
        modifier = modifier.clickable(onClick = onClick),
        extraInfo = when (source) {
            SuggestionSource.CommonRoom -> stringResource(R.string.friends_source_common_room)
            SuggestionSource.ContactBook -> stringResource(R.string.friends_source_contact_book)
            SuggestionSource.MutualFriend -> stringResource(R.string.friends_source_mutual_friend)
            // Domain-name and unknown sources show no reason line, so FriendRow gets null extra
            // info.
            SuggestionSource.DomainName -> null
            SuggestionSource.Unknown -> null
        },
        contentPadding = contentPadding,
        actions = {
            FriendAddButton(onAddClick, onMessageClick, status)
        },
    )
}

@Preview
@Composable
private fun SuggestionHeaderPreview() = PreviewSurface {
    SuggestionHeader()
}
