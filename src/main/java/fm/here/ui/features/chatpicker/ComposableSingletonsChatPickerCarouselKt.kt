/*
 * Holds ready-made composable lambdas as single stored values, each returned by an internal
 * getter, so every call hands back the same lambda object instead of building a new one. Three of
 * them draw a separator inside a lazy list item, two fill a box, one with an add icon and one with
 * nothing, and the last renders a chat picker carousel with fixed sample chats.
 */
package fm.here.ui.features.chatpicker

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fm.here.base.data.UserId
import fm.here.core.data.GroupId
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.immutableListOf
import fm.here.core.data.immutableSetOf
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatSummary
import fm.here.design.components.Icon
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.Icons

object ComposableSingletonsChatPickerCarouselKt {
    /**
     * The three separator lambdas have identical bodies but are separate objects, each reachable
     * only through its own getter.
     */
    private val lambda_816862758: @Composable LazyItemScope.() -> Unit =
        {
            Separator()
        }

    /**
     * Returns the stored field, so repeated calls give the same instance.
     */
    internal fun getLambda_816862758(): @Composable LazyItemScope.() -> Unit {
        return lambda_816862758
    }

    private val lambda_1013315839: @Composable LazyItemScope.() -> Unit =
        {
            Separator()
        }

    internal fun getLambda_1013315839(): @Composable LazyItemScope.() -> Unit {
        return lambda_1013315839
    }

    private val lambda_2110633728: @Composable LazyItemScope.() -> Unit =
        {
            Separator()
        }

    internal fun getLambda_2110633728(): @Composable LazyItemScope.() -> Unit {
        return lambda_2110633728
    }

    /**
     * The null content description leaves the icon without a spoken label, and its size is fixed
     * at 24dp whatever the box around it measures.
     */
    private val lambda_385685621: @Composable BoxScope.() -> Unit =
        {
            Icon(
                painter = Icons.add,
                contentDescription = null,
                Modifier.size(24.dp)
            )
        }

    internal fun getLambda_385685621(): @Composable BoxScope.() -> Unit {
        return lambda_385685621
    }

    /**
     * An empty body, so a box given this content draws nothing of its own.
     */
    private val lambda_400309532: @Composable BoxScope.() -> Unit =
        {
        }

    internal fun getLambda_400309532(): @Composable BoxScope.() -> Unit {
        return lambda_400309532
    }

    /**
     * Fixed data: one direct-message user, one group in common with three member ids, and one
     * group to invite. The fourth argument is passed positionally as null, the users map is empty,
     * and every click handler does nothing.
     */
    private val lambda_1085115460: @Composable () -> Unit =
        {
            ChatPickerCarousel(
                dmUser = UserSummary.EMPTY.copy(username = "Jeeser MacBeeser"),
                groupsInCommon = immutableListOf(
                    ChatSummary.EMPTY.copy(
                        id = ChatId("1"),
                        groupId = GroupId("1"),
                        title = "Just a Group",
                        members = ChatSummary.Members.Group(immutableSetOf(UserId("1"), UserId("2"), UserId("3"))),
                    ),
                ),
                groupsToInvite = immutableListOf(
                    ChatSummary.EMPTY.copy(
                        id = ChatId("2"),
                        groupId = GroupId("2"),
                        title = "Another Group with Long Name",
                    )
                ),
                null,
                users = emptyImmutableMap(),
                onDmClick = {},
                onGroupInCommonClick = {},
                onGroupToInviteClick = {},
                onNewGroupClick = {},
            )
        }

    /**
     * Hands back the stored carousel lambda.
     */
    internal fun getLambda_1085115460(): @Composable () -> Unit {
        return lambda_1085115460
    }
}
