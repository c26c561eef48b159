/*
 * Carries text messages over WebRTC data channels. Outgoing strings are UTF-8 encoded and sent on
 * one outbound channel set through setOutboundDataChannel, while every inbound channel shares one
 * observer that decodes messages into a single flow. close unregisters and closes every inbound
 * channel, then the outbound one if set.
 */
package fm.here.webrtc

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import org.webrtc.DataChannel
import timber.log.Timber

class DataChannelClient(
    private val ioDispatcher: CoroutineDispatcher
) : fm.here.api.features.room.DataChannelClient {

    companion object {
        private val log: Timber.Tree
            get() = Timber.tag("DataChannelClient")
    }

    private lateinit var outboundDataChannel: DataChannel
    private val inboundDataChannels: MutableList<DataChannel> = mutableListOf()
    /**
     * A rendezvous channel keeps no buffer: trySend in the observer delivers a message only if a
     * collector is waiting at that moment, otherwise the message is not kept.
     */
    private val inboundMessageChannel = Channel<String>(Channel.RENDEZVOUS)

    /**
     * All collectors share one channel, so each message reaches only one of them.
     */
    override fun receive(): Flow<String> = inboundMessageChannel.receiveAsFlow()

    /**
     * Before setOutboundDataChannel, reading the lateinit field throws, which the catch-all turns
     * into a failure and the recovery below turns into success(false).
     */
    override suspend fun send(message: String): Result<Boolean> = withContext(ioDispatcher) {
        val messageBuffer = Charsets.UTF_8.encode(message)
        val sendResult = try {
            // The Boolean comes from DataChannel.send, and false in Buffer marks the payload as
            // text rather than binary.
            Result.success(outboundDataChannel.send(DataChannel.Buffer(messageBuffer, false)))
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // A failed send is reported as false rather than as a failure
        sendResult.recoverCatching {
            log.w("Failed to send message: ${it.message}")
            false
        }
    }

    fun observeInboundDataChannel(dataChannel: DataChannel) {
        // Tracked so close can unregister the observer from each channel.
        inboundDataChannels.add(dataChannel)
        dataChannel.registerObserver(dataChannelObserver)
    }

    fun setOutboundDataChannel(dataChannel: DataChannel) {
        outboundDataChannel = dataChannel
    }

    fun close() {
        inboundDataChannels.forEach {
            it.unregisterObserver()
            it.close()
        }
        // The check lets close run when no outbound channel was ever set.
        if (::outboundDataChannel.isInitialized) outboundDataChannel.close()
    }

    private val dataChannelObserver = object : DataChannel.Observer {
        override fun onBufferedAmountChange(previousAmount: Long) {}
        override fun onStateChange() {}
        override fun onMessage(buffer: DataChannel.Buffer) {
            // Decoding reads the buffer's bytes from its current position as UTF-8.
            val decoded = Charsets.UTF_8.decode(buffer.data).toString()
            inboundMessageChannel.trySend(decoded)
        }
    }
}
