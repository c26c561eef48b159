/*
 * Holds an empty trailing-content lambda for rows and a preview of ChatsNewChatList with three
 * friends and an empty query. The friends differ in onlineStatus: the first is Online, the second
 * Offline, and the third keeps the value from UserSummary.EMPTY. onClick is a no-op.
 */
package fm.here.ui.features.chats

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import fm.here.base.data.UserId
import fm.here.core.data.immutableListOf
import fm.here.design.components.OnlineStatus
import fm.here.design.components.profile.UserSummary

/**
 * Its RowScope receiver lets noTrailingContent fill a row's trailing slot while drawing nothing.
 * As an object val, the same empty instance can be reused for every row.
 */
object `ComposableSingletonsChatsNewChatListKt` {
    // Empty trailing content for a user row.
    internal val noTrailingContent: @Composable RowScope.() -> Unit = {
    }

    // Preview: new-chat list with three users.
    internal val threeUsersPreview: @Composable () -> Unit = {
                ChatsNewChatList(
                        query = "",
                        friends =
                            immutableListOf(
                                UserSummary.EMPTY.copy(
                                    id = UserId("1"),
                                    username = "ac",
                                    displayName = "Jeeser MacBeeser",
                                    onlineStatus = OnlineStatus.Online,
                                ),
                                UserSummary.EMPTY.copy(
                                    id = UserId("2"),
                                    username = "jexe",
                                    displayName = "Jesser",
                                    onlineStatus = OnlineStatus.Offline,
                                ),
                                UserSummary.EMPTY.copy(
                                    id = UserId("3"),
                                    username = "frogger",
                                    displayName = "Frogger",
                                ),
                            ),
                        onClick = { },
                    )
    }
}
