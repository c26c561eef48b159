/*
 * Models the messages exchanged with a room's web view as a sealed hierarchy. The whole interface
 * is encoded and decoded by RoomWebViewMessageSerializer instead of a generated serializer. Each
 * variant fixes its Event in an eventType property, and most variants map that property to the
 * JSON key "event". Variants that carry a board element rename their fields on the wire to
 * currentUser and newData.
 */
package fm.here.api.features.room.data

import fm.here.api.data.BoardElementId
import fm.here.api.features.board.data.BoardElement
import fm.here.api.features.board.data.RoomMediaPlayerUpdatableData
import fm.here.api.serializer.BoardElementIdSerializer
import fm.here.api.serializer.EnumSerialNameSerializer
import fm.here.api.serializer.RoomWebViewMessageSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable(with = RoomWebViewMessageSerializer::class)
sealed interface RoomWebMessage {
    /**
     * The empty companion lets other code declare extension members on RoomWebMessage.Companion.
     */
    companion object

    @Serializable
    data object ReadyMessage : RoomWebMessage {
        val eventType: Event = Event.READY
    }

    /**
     * This class has the same fields and wire names as InitMessage. Only the event value differs,
     * so that value is what tells the two apart in JSON.
     */
    @Serializable
    data class DataUpdatedMessage(
        @Serializable(with = UserIdSerializer::class)
        @SerialName("currentUser")
        val currentUserId: UserId,
        @Serializable(with = BoardElementIdSerializer::class)
        val elementId: BoardElementId,
        @SerialName("newData")
        val element: BoardElement
    ) : RoomWebMessage {
        @SerialName("event")
        val eventType: Event = Event.DATA_UPDATED
    }

    @Serializable
    data class UpdateDataMessage(
        @Serializable(with = BoardElementIdSerializer::class)
        val elementId: BoardElementId,
        val data: RoomMediaPlayerUpdatableData
    ) : RoomWebMessage {
        @SerialName("event")
        val eventType: Event = Event.UPDATE_DATA
    }

    @Serializable
    data class SetVolumeMessage(
        val volume: Float
    ) : RoomWebMessage {
        @SerialName("event")
        val eventType: Event = Event.SET_VOLUME
    }

    @Serializable
    data class InitMessage(
        @Serializable(with = UserIdSerializer::class)
        @SerialName("currentUser")
        val currentUserId: UserId,
        @Serializable(with = BoardElementIdSerializer::class)
        val elementId: BoardElementId,
        @SerialName("newData")
        val element: BoardElement
    ) : RoomWebMessage {
        @SerialName("event")
        val eventType: Event = Event.INIT
    }

    @Serializable
    data object UnknownMessage : RoomWebMessage {
        val eventType: Event = Event.UNKNOWN
    }

    @Serializable
    data class InitialDelivery(
        val info: Info
    ) : RoomWebMessage {
        @SerialName("event")
        val eventType: Event = Event.INITIAL_DELIVERY

        /**
         * When decoding, durationSeconds falls back to 0 if the "duration" key is absent.
         * videoData has no default, so its key must be present.
         */
        @Serializable
        data class Info(
            @SerialName("duration")
            val durationSeconds: Int = 0,
            val videoData: VideoData
        ) {
            /**
             * isLive decodes as false when its key is missing.
             */
            @Serializable
            data class VideoData(
                val isLive: Boolean = false
            )
        }
    }

    /**
     * Event values are encoded through the nested Serializer object instead of the default enum
     * serializer.
     */
    @Serializable(with = Event.Serializer::class)
    enum class Event {
        DATA_UPDATED,
        UPDATE_DATA,
        SET_VOLUME,
        INIT,
        READY,
        INITIAL_DELIVERY,
        UNKNOWN;

        /**
         * This serializer is built from EnumSerialNameSerializer for Event, with UNKNOWN passed as
         * its second argument.
         */
        object Serializer : EnumSerialNameSerializer<Event>(Event::class, UNKNOWN)
    }
}
