/*
 * Bridges room events between a data channel service and local callers. Incoming channel messages
 * are converted to core messages, logged, stripped of unknown events and shared to all observers
 * through one upstream collection. Outgoing events are tagged with the local user id, converted to
 * the API form and sent through the same service.
 */
package fm.here.core.features.room

import fm.here.api.features.room.service.DataChannelService
import fm.here.base.data.UserId
import fm.here.core.features.room.data.RoomDataMessage
import fm.here.core.features.room.data.RoomEvent
import fm.here.core.features.room.data.toApi
import fm.here.core.features.room.data.toCore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.withContext

import timber.log.Timber

class RoomEventRepository internal constructor(
    private val coroutineScope: CoroutineScope,
    private val dataChannelService: DataChannelService,
    private val userId: UserId
) {

    private val sharedFlow: SharedFlow<RoomDataMessage>

    init {
        // Each channel message may yield several core messages; flatMapConcat emits them in order.
        // Lazily starts collecting at the first observer and keeps going while the scope lives.
        // Without replay, later observers miss earlier messages.
        sharedFlow = dataChannelService.dataChannelMessages()
            .flatMapConcat { it.toCore().asFlow() }
            .onEach { log.d("Received ${it.event} from ${it.senderId}") }
            .filter { it.event !is RoomEvent.UnknownEvent }
            .shareIn(coroutineScope, SharingStarted.Lazily)
    }

    fun observe(): Flow<RoomDataMessage> = sharedFlow

    suspend fun send(roomEvent: RoomEvent) {
        // Sends in the repository scope's context, not the caller's.
        withContext(coroutineScope.coroutineContext) {
            log.d("Sending $roomEvent")
            dataChannelService.sendMessage(RoomDataMessage(userId, roomEvent).toApi())
        }
    }

    companion object {
        private val log get() = Timber.tag("RoomEventRepo")
    }
}
