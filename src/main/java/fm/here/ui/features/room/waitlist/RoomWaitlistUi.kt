/*
 * Draws the room waitlist sheet as a Circuit Ui: RoomWaitlistUi hands the state to
 * RoomWaitlistContent, which lays out a header and then a lazy list with one row per waitlist
 * entry. Each row looks up its user summary by id in state.users and reports profile, allow and
 * ignore taps back as RoomWaitlist events through state.send. Button enablement and progress
 * spinners follow each entry's PendingRequestStatus, so the screen just mirrors state and leaves
 * acting on the requests to whoever handles the events.
 */
package fm.here.ui.features.room.waitlist

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.data.toImmutableList
import fm.here.design.components.ActionButton
import fm.here.design.components.FatAliens
import fm.here.design.components.Text
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserRow
import fm.here.design.components.profile.UserSummary
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.LightTheme
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R
import fm.here.ui.data.PendingRequestStatus

/**
 * Circuit entry point for RoomWaitlist.State; it adds no behaviour beyond delegating to
 * RoomWaitlistContent.
 */
object RoomWaitlistUi : Ui<RoomWaitlist.State> {
    @Composable
    override fun Content(
        state: RoomWaitlist.State,
        modifier: Modifier,
    ) = RoomWaitlistContent(state, modifier)
}

/**
 * Shared by the Ui object and the preview so both render the same layout from a state value.
 */
@Composable
internal fun RoomWaitlistContent(
    state: RoomWaitlist.State,
    modifier: Modifier = Modifier,
) = LightTheme { // waitlist is a light mode only feature
    Column(
        modifier
            .fillMaxWidth()
            .background(ColorPalette.white)
            .consumeContentPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        FatAliens(
            Modifier.padding(top = 24.dp, bottom = 16.dp)
                .height(64.dp)
        )
        Text(
            stringResource(R.string.room_waitlist_heads_up),
            modifier = Modifier
                .alpha(0.5f)
                .padding(horizontal = 16.dp),
            fontSize = 14.sp,
            fontWeight = FontWeight.W500,
            textAlign = TextAlign.Center,
        )
        // The title is formatted with the number of waitlist entries, so a waitlist of 3 users
        // passes 3 into the format string.
        Text(
            stringResource(R.string.room_waitlist_title_fmt, state.waitlist.size),
            modifier = Modifier
                .padding(horizontal = 16.dp),
            fontSize = 16.sp,
            fontWeight = FontWeight.W800,
            textAlign = TextAlign.Center,
        )
        // The list builder is remembered against state, so a new lambda is built only when a
        // different state arrives, and it reads that state's waitlist and users.
        val content: LazyListScope.() -> Unit = remember(state) { {
            // Map entries become an immutable list so items() can index them; each entry pairs a
            // user id with that user's request status.
            val waitlistEntries = state.waitlist.entries.toImmutableList()
            // Keying rows by user id keeps each row tied to its user when entries are added or
            // removed.
            items(
                waitlistEntries,
                key = { it.key }
            ) { (userId, status) ->
                WaitlistRow(
                    user = state.users[userId],
                    onClick = { state.send(RoomWaitlist.Event.OnProfileClick(userId)) },
                    status = status,
                    onApproveClick = { state.send(RoomWaitlist.Event.Allow(userId)) },
                    onIgnoreClick = { state.send(RoomWaitlist.Event.Ignore(userId)) },
                )
            }
        } }
        LazyColumn(
            Modifier.fillMaxWidth(), contentPadding = PaddingValues(vertical = 24.dp),
            content = content,
        )
    }
}

/**
 * A user id with no entry in state.users yields a null user, so the avatar falls back to
 * UserSummary.EMPTY and the name fields are passed as null.
 */
@Composable
private fun WaitlistRow(
    user: UserSummary?,
    onClick: () -> Unit,
    status: PendingRequestStatus,
    onApproveClick: () -> Unit,
    onIgnoreClick: () -> Unit,
    modifier: Modifier = Modifier,
) = UserRow(
    avatar = {
        UserAvatar(user ?: UserSummary.EMPTY, Modifier.size(48.dp))
    },
    displayName = user?.displayName,
    username = user?.username,
    modifier = modifier
        .clip(RoundedCornerShape(8.dp))
        .clickable(onClick = onClick)
        .padding(8.dp)
        .padding(start = 16.dp),
    actions = {
        ActionButton(
            icon = Icons.confirm,
            contentDescription = null,
            color = ColorPalette.herePurple,
            enabled = status == PendingRequestStatus.Received,
            inProgress = status == PendingRequestStatus.PendingApproved,
            onClick = onApproveClick,
        )
        ActionButton(
            icon = Icons.clear,
            contentDescription = null,
            color = ColorPalette.faintBlack,
            enabled = status == PendingRequestStatus.Received,
            inProgress = status == PendingRequestStatus.PendingIgnored,
            onClick = onIgnoreClick,
        )
    }
)

/**
 * Renders the content with RoomWaitlist.State.EMPTY inside a full-size preview surface.
 */
@Preview
@Composable
fun RoomWaitlistPreview() =
    PreviewSurface(modifier = Modifier.fillMaxSize()) {
        RoomWaitlistContent(
            state = RoomWaitlist.State.EMPTY,
        )
    }
