/*
 * Holds the reusable slot lambdas for the chat top bar: four icon lambdas, one avatar lambda that
 * takes the member to draw, and a preview of the bar. Because they are vals of one object, each
 * lambda is built once when the object is first used, and every caller then gets that same
 * instance rather than a new lambda.
 */
package fm.here.ui.features.chats

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fm.here.base.data.UserId
import fm.here.core.data.immutableListOf
import fm.here.design.components.Icon
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.ui.features.chats.chat.Chat

/**
 * Every member here is internal, so only code in the same module can reach these lambdas.
 */
object `ComposableSingletonsChatTopBarKt` {
    /**
     * Back-arrow icon. A null contentDescription makes it decorative to accessibility services, so
     * any spoken label has to come from the element that hosts this slot.
     */
    internal val backIcon: @Composable () -> Unit = {
                Icon(
                        painter = Icons.arrowBack,
                        contentDescription = null,
                    )
    }

    /**
     * Unlike the icon slots, this lambda takes the member as a parameter, so one instance can draw
     * every avatar, each with the same 2.dp padding and a 1.dp white border.
     */
    internal val memberAvatar: @Composable (UserSummary) -> Unit = { member ->
                UserAvatar(
                        user = member,
                        modifier = Modifier.padding(2.dp),
                        borderWidth = 1.dp,
                        borderColor = ColorPalette.white,
                    )
    }

    /**
     * Launch icon, also without a content description.
     */
    internal val launchIcon: @Composable () -> Unit = {
                Icon(
                        painter = Icons.launch,
                        contentDescription = null,
                    )
    }

    /**
     * Palette icon, decorative in the same way.
     */
    internal val paletteIcon: @Composable () -> Unit = {
        Icon(
                        painter = Icons.palette,
                        contentDescription = null,
                    )
    }

    /**
     * Call-to-room icon, decorative like the others.
     */
    internal val callToRoomIcon: @Composable () -> Unit = {
        Icon(
                        painter = Icons.callToRoom,
                        contentDescription = null,
                    )
    }

    // Preview: a title long enough to overflow, with six participants.
    internal val longTitlePreview: @Composable () -> Unit = {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                 ) {
                    // The Column fills the screen and places its content at the top start, so the
                    // bar sits at the top. The empty PaddingValues adds no inset, and fillMaxWidth
                    // gives the long name the full width to overflow. The six members have
                    // distinct ids.
                    ChatTopBar(
                        state =
                            Chat.State.Loaded.EMPTY
                                .copy(
                                    name =
                                        "Bestie zone with a really long title that will definitely overflow",
                                    members =
                                        immutableListOf(
                                            UserSummary.EMPTY.copy(id = UserId("A"), displayName = "A"),
                                            UserSummary.EMPTY.copy(id = UserId("B"), displayName = "B"),
                                            UserSummary.EMPTY.copy(id = UserId("C"), displayName = "C"),
                                            UserSummary.EMPTY.copy(id = UserId("D"), displayName = "D"),
                                            UserSummary.EMPTY.copy(id = UserId("E"), displayName = "E"),
                                            UserSummary.EMPTY.copy(id = UserId("F"), displayName = "F"),
                                        ),
                                ),
                        contentPadding = PaddingValues(),
                        modifier = Modifier.fillMaxWidth(),
                     )
                 }
    }
}
