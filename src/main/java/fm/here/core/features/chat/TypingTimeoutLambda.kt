package fm.here.core.features.chat

import fm.here.base.data.UserId
import fm.here.core.data.toImmutableSet
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

internal class TypingTimeoutLambda(
    private val currentlyTyping: MutableMap<UserId, Job>,
    private val userId: String,
    private val producerScope: ProducerScope<PersistentSet<UserId>>,
) {

    /**
     * If this task is not canceled and 1.5 seconds have passed, remove user
     * from typing set and emit the change.
     */
    @Suppress("MagicNumber")
    suspend operator fun invoke() {
        // Cancelling the job during this delay ends it here, so a cancelled timeout never removes
        // or emits.
        delay(1.5.seconds)
        currentlyTyping.remove(UserId(userId))
        // Sends even if the user was already absent; suspends while the channel has no room.
        producerScope.send(
            element = currentlyTyping.keys.toImmutableSet(),
        )
    }
}
