/*
 * Turns DataChannelMessage objects into JSON text for a DataChannelClient and parses incoming text
 * back into messages. Sending encodes and hands off on the injected dispatcher; receiving wraps
 * the client's stream lazily, so nothing is decoded until the returned Flow is collected.
 */
package fm.here.api.features.room.service

import fm.here.api.features.room.DataChannelClient
import fm.here.api.features.room.data.DataChannelMessage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import timber.log.Timber

class DataChannelService(
    private val dataChannelClient: DataChannelClient,
    private val json: Json,
    private val ioDispatcher: CoroutineDispatcher,
) {

    suspend fun sendMessage(message: DataChannelMessage) {
        // Both the encoding and the client send run on ioDispatcher, so callers may suspend from
        // any context.
        withContext(ioDispatcher) {
            val messageString = json.encodeToString(
                serializer = DataChannelMessage.serializer(),
                value = message
            )
            dataChannelClient.send(messageString)
        }
    }

    // Messages that fail to decode are logged and dropped.
    fun dataChannelMessages(): Flow<DataChannelMessage> =
        dataChannelClient.receive().mapNotNull { message ->
            try {
                json.decodeFromString(DataChannelMessage.serializer(), message)
            } catch (throwable: Throwable) {
                // Only the exception message is logged, not the raw incoming text.
                log.e("Oops! ${throwable.message}")
                null
            }
        }

    companion object {
        private val log
            get() = Timber.tag("DataChannelService")
    }

}
