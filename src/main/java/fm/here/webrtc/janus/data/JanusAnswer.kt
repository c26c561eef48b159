/*
 * Models the JSON replies a Janus gateway sends back as one sealed hierarchy, with one subclass
 * per reply kind. JanusAnswerSerializer turns an incoming object into a subclass. Each subclass
 * then maps JSON keys to properties through @SerialName. Constructor defaults decide which keys
 * may be missing: a required key that is absent makes decoding fail, while a defaulted one falls
 * back to EMPTY, null or an empty list. Plugin events nest their payload two levels deep, under
 * "plugindata" and then "data".
 */
package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import fm.here.webrtc.data.Jsep
import fm.here.webrtc.data.RoomId
import fm.here.webrtc.janus.data.serializer.EnumSerialNameSerializer
import fm.here.webrtc.janus.data.serializer.JanusAnswerSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding of the base type goes through JanusAnswerSerializer, so the built-in sealed-class
 * handling, which relies on a type discriminator field, is not used here.
 */
@Serializable(JanusAnswerSerializer::class)
sealed class JanusAnswer {

    /**
     * Every subclass overrides this. Most default it to TransactionId.EMPTY so that a reply
     * without a "transaction" key still decodes; AttachAnswer and CreateAnswer have no default and
     * need the key.
     */
    abstract val transactionId: TransactionId

    /**
     * No property has a default, so "data", "session_id" and "transaction" must all be present.
     * The new handle id is read from the nested "data.id".
     */
    @Serializable
    data class AttachAnswer(
        @SerialName("data")
        val data: Data,
        @SerialName("session_id")
        val sessionId: SessionId,
        @SerialName("transaction")
        override val transactionId: TransactionId
    ) : JanusAnswer() {

        @Serializable
        data class Data(
            @SerialName("id")
            val id: HandleId
        )
    }

    /**
     * The new session id arrives nested under "data.id", not as a top-level "session_id".
     */
    @Serializable
    internal data class CreateAnswer(
        val data: Data,
        @SerialName("transaction") override val transactionId: TransactionId
    ) : JanusAnswer() {
        @Serializable
        data class Data(val id: SessionId)
    }

    /**
     * Both properties have defaults, so even an object with neither "sender" nor "transaction"
     * decodes.
     */
    @Serializable
    internal data class DetachAnswer(
        val sender: HandleId = HandleId.EMPTY,
        @SerialName("transaction") override val transactionId: TransactionId = TransactionId.EMPTY
    ) : JanusAnswer()

    /**
     * A reply without an "error" object decodes with error set to null.
     */
    @Serializable
    data class ErrorAnswer(
        val error: JanusError? = null,
        @SerialName("transaction") override val transactionId: TransactionId = TransactionId.EMPTY
    ) : JanusAnswer(){
        /**
         * The JSON key "code" fills errorCode. Both keys are required once the "error" object is
         * present.
         */
        @Serializable
        data class JanusError(@SerialName("code") val errorCode: Int, val reason: String)
    }

    /**
     * Only "plugindata" must be present. A missing "session_id" or "sender" decodes as EMPTY, a
     * missing "jsep" as null, and a missing "transaction" as TransactionId.EMPTY.
     */
    @Serializable
    class EventAnswer(

        @SerialName("session_id")
        val sessionId: SessionId = SessionId.EMPTY,

        @SerialName("sender")
        val sender: HandleId = HandleId.EMPTY,

        @SerialName("plugindata")
        val pluginData: PluginDataContainer,

        @SerialName("jsep")
        val jsep: Jsep? = null,

        @SerialName("transaction")
        override val transactionId: TransactionId = TransactionId.EMPTY

    ) : JanusAnswer() {

        /**
         * The plugin payload sits under the "data" key inside "plugindata", and that key is
         * required.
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
             * Every field has a default, so a reply lacking any key still decodes: missing values
             * become null, an empty list, or VideoRoomEvent.UNKNOWN.
             *
             * @param [errorCode] for possible errors
             * @param [error] for possible errors
             */
            @Serializable
            data class PluginData(
                @SerialName("exists")
                val roomExists: Boolean? = null,
                val leaving: FeedId? = null,
                val unpublished: FeedId? = null,
                @SerialName("videoroom")
                val videoRoomEvent: VideoRoomEvent = VideoRoomEvent.UNKNOWN,
                val started: String? = null,
                @SerialName("room")
                val roomId: RoomId? = null,
                @SerialName("streams")
                val feeds: List<Feed> = emptyList(),
                val publishers: List<Publisher> = emptyList(),
                @SerialName("error_code")
                val errorCode: Int? = null,
                val error: String? = null
            ) {

                /**
                 * The "display" value is decoded into streamId. Here "id", "display" and "streams"
                 * are required, and dummy falls back to false.
                 */
                @Serializable
                data class Publisher(
                    @SerialName("id") val feedId: FeedId,
                    @SerialName("display") val streamId: StreamId,
                    val streams: List<Stream>,
                    val dummy: Boolean = false
                ) {
                    /**
                     * "type" and "mid" must be present; codec and the "h264_profile" value are
                     * optional.
                     */
                    @Serializable
                    data class Stream(
                        val type: StreamType,
                        val mid: String,
                        val codec: String? = null,
                        @SerialName("h264_profile") val h264Profile: String? = null
                    )
                }

                // Values that are not recognised are decoded as UNKNOWN.
                @Serializable(with = VideoRoomEvent.Serializer::class)
                enum class VideoRoomEvent {
                    @SerialName("joined")
                    JOINED,
                    @SerialName("created")
                    CREATED,
                    @SerialName("updated")
                    UPDATED,
                    @SerialName("attached")
                    ATTACHED,
                    @SerialName("success")
                    SUCCESS,
                    @SerialName("event")
                    EVENT,
                    @SerialName("updating")
                    UPDATING,
                    UNKNOWN;

                    object Serializer : EnumSerialNameSerializer<VideoRoomEvent>(
                        VideoRoomEvent::class,
                        UNKNOWN
                    )
                }
            }

        }

        /**
         * EventAnswer is a plain class, so equality is written by hand over the five constructor
         * properties. Two answers whose jsep is null in both match on that field.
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
         * Folds the same five properties that equals compares, multiplying by 31 at each step,
         * with a null jsep contributing 0. Answers that are equal therefore always produce the
         * same hash.
         */
        override fun hashCode(): Int {
            var result = sessionId.hashCode()
            result = 31 * result + sender.hashCode()
            result = 31 * result + pluginData.hashCode()
            result = 31 * result + (jsep?.hashCode() ?: 0)
            result = 31 * result + transactionId.hashCode()
            return result
        }

        /**
         * Uses the same layout a data class would print, listing all five properties.
         */
        override fun toString(): String = "EventAnswer(sessionId=$sessionId, sender=$sender, pluginData=$pluginData, jsep=$jsep, transactionId=$transactionId)"
    }

    /**
     * "session_id" is required here, while sender, reason and transaction may be missing.
     */
    @Serializable
    data class HangupAnswer(
        val sender: HandleId = HandleId.EMPTY,
        @SerialName("session_id")
        val sessionId: SessionId,
        val reason: String? = null,
        @SerialName("transaction")
        override val transactionId: TransactionId = TransactionId.EMPTY
    ) : JanusAnswer()

    /**
     * Only "transaction" is read, and it may be missing; any other keys in the reply are not
     * modeled.
     */
    @Serializable
    data class KeepAliveAnswer(
        @SerialName("transaction")
        override val transactionId: TransactionId = TransactionId.EMPTY,
    ) : JanusAnswer()

    /**
     * "session_id", "mid", "type" and "receiving" have no defaults, so a reply lacking any of them
     * fails to decode. "receiving" fills isReceiving.
     */
    @Serializable
    data class MediaAnswer(
        @SerialName("sender")
        val sender: HandleId = HandleId.EMPTY,

        @SerialName("session_id")
        val sessionId: SessionId,

        @SerialName("transaction")
        override val transactionId: TransactionId = TransactionId.EMPTY,

        @SerialName("mid")
        val mid: String,

        @SerialName("type")
        val type: StreamType,

        @SerialName("receiving")
        val isReceiving: Boolean,
    ) : JanusAnswer()

    /**
     * Keeps the raw "janus" value, which is required, so that a reply kind without its own
     * subclass can still be represented.
     */
    @Serializable
    data class UnknownAnswer(
        val janus: String,
        @SerialName("transaction")
        override val transactionId: TransactionId = TransactionId.EMPTY) : JanusAnswer()

    /**
     * Only "session_id" is required, while sender and transaction fall back to EMPTY.
     */
    @Serializable
    data class WebRtcUpAnswer(
        val sender: HandleId = HandleId.EMPTY,
        @SerialName("session_id")
        val sessionId: SessionId,
        @SerialName("transaction")
        override val transactionId: TransactionId = TransactionId.EMPTY) : JanusAnswer()
}
