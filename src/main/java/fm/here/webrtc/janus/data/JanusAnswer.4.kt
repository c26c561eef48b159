package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import fm.here.webrtc.data.Jsep
import fm.here.webrtc.data.RoomId
import fm.here.webrtc.janus.data.serializer.JanusAnswerSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JanusAnswerSerializer picks the subclass for each incoming message. Every serializer lookup
 * through JanusAnswer goes to it because the companion's serializer() returns it.
 */
@Serializable(with = JanusAnswerSerializer::class)
sealed class JanusAnswer {
    companion object {
        fun serializer(): KSerializer<JanusAnswer> = JanusAnswerSerializer()
    }

    /**
     * Only "plugindata" must be present. A missing "session_id" or "sender" decodes as 0, a
     * missing "jsep" as null, and a missing "transaction" as its default TransactionId.
     */
    @Serializable
    class EventAnswer(

        @SerialName("session_id")
        val sessionId: SessionId = SessionId(0L),

        @SerialName("sender")
        val sender: HandleId = HandleId(0L),

        @SerialName("plugindata")
        val pluginData: PluginDataContainer,

        @SerialName("jsep")
        val jsep: Jsep? = null,

        @SerialName("transaction")
        val transactionId: TransactionId = TransactionId("")

    ) : JanusAnswer() {

        /**
         * As a data class, its equality and hash come from the wrapped plugin value.
         */
        @Serializable
        data class PluginDataContainer(

            @SerialName("data")
            val plugin: PluginData

        ) {

            /**
             * Several events could send the same plugin data.
             *
             * Getting JSON like this:
             *
             * { "videoroom": "event", "room": 3, "leaving": "ok" }
             *
             * { "videoroom": "event", "room": 3, "unpublished": "ok" }
             *
             * { "videoroom": "event", "room": 3, "error_code": 426, "error": "..." }
             *
             * @param [errorCode] for possible errors
             * @param [error] for possible errors
             */
            @Serializable
            class PluginData(
                val roomExists: Boolean? = null,
                val leaving: FeedId? = null,
                val unpublished: FeedId? = null,
                val videoRoomEvent: VideoRoomEvent = VideoRoomEvent.UNKNOWN,
                val started: String? = null,
                val roomId: RoomId? = null,
                val feeds: List<Feed> = emptyList(),
                val publishers: List<Publisher> = emptyList(),
                val errorCode: Int? = null,
                val error: String? = null
            )

        }

        /**
         * This compares the same five fields that hashCode combines, so equal answers always hash
         * alike.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is EventAnswer) return false

            if (sessionId != other.sessionId) return false
            if (sender != other.sender) return false
            if (pluginData != other.pluginData) return false
            if (jsep != other.jsep) return false
            if (transactionId != other.transactionId) return false

            return true
        }

        /**
         * A null jsep adds 0 before the last multiply-by-31 step.
         */
        override fun hashCode(): Int {
            var result = sessionId.hashCode()
            result = 31 * result + sender.hashCode()
            result = 31 * result + pluginData.hashCode()
            result = 31 * result + (jsep?.hashCode() ?: 0)
            result = 31 * result + transactionId.hashCode()
            return result
        }

        override fun toString(): String = "EventAnswer(sessionId=$sessionId, sender=$sender, pluginData=$pluginData, jsep=$jsep, transactionId=$transactionId)"
    }
}
