/*
 * Tracks typing users in a shared map of user ids to timeout jobs, and sends the key set to the
 * producer channel after every update. An Active status starts a TypingTimeoutLambda job in the
 * channel scope; any other status only removes the user.
 */
package fm.here.core.features.chat

import fm.here.api.features.chat.data.TypingStatus
import fm.here.api.features.chat.data.TypingUpdate
import fm.here.base.data.UserId
import fm.here.core.data.toImmutableSet
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class TypingUpdateCollector(
    private val currentlyTyping: MutableMap<UserId, Job>,
    private val channelScope: ProducerScope<PersistentSet<UserId>>,
) : FlowCollector<TypingUpdate> {

    override suspend fun emit(value: TypingUpdate) {
        val userId = value.userId
        // cancelAndJoin waits for the old job to finish, so it is no longer running when a
        // replacement is stored.
        currentlyTyping.remove(userId)?.cancelAndJoin()
        if (value.status == TypingStatus.Active) {
            currentlyTyping[userId] =
                channelScope.launch {
                    TypingTimeoutLambda(
                        currentlyTyping = currentlyTyping,
                        userId = userId.token,
                        producerScope = channelScope,
                    )()
                }
        }
        channelScope.send(
            currentlyTyping.keys.toImmutableSet(),
        )
    }

}
