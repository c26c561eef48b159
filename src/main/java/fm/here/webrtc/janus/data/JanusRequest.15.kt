package fm.here.webrtc.janus.data

import kotlinx.serialization.Serializable

/**
 * Encoding through the JanusRequest type adds a class discriminator field; the concrete subclass
 * serializer omits it.
 */
@Serializable
sealed class JanusRequest {

    /**
     * Encodes as {"body": {...}}, private body included; defaulted request, restart and streams
     * appear only when the encoder encodes defaults.
     */
    @Serializable
    class SubscriberConfigure(
        private val body: Body
    ) : JanusRequest() {
        /**
         * @param streams Streams to configure and their state
         * @param restart Whether the plugin should generate a new offer to apply the changes
         */
        @Serializable
        data class Body(
            val streams: List<SubscribedStream>? = null,
            val restart: Boolean = false
        ) {
            // Always "configure"; kept out of equals, hashCode, toString and copy.
            val request: String = "configure"

            /**
             * @param mid Media identifier of the stream
             * @param send Whether to subscribe to the stream or not
             */
            @Serializable
            data class SubscribedStream(
                val mid: String,
                val send: Boolean
            )
        }
    }
}
