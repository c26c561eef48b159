package fm.here.webrtc.janus.data

import fm.here.webrtc.data.RoomId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal sealed class JanusRequest {

    // Taken from the @SerialName of the concrete request class
    val request: String by lazy {
        // first throws NoSuchElementException if a subclass lacks @SerialName, so every concrete
        // request must carry one. Being lazy, the reflective lookup runs once per instance.
        this::class.annotations.first { it is SerialName }.let {
            (it as SerialName).value
        }
    }

    @Serializable
    @SerialName("create")
    internal class CreateRoom(@Suppress("unused") private val body: Body) : JanusRequest() {

        // Only the room id is a constructor parameter; the other fields keep fixed defaults
        @Serializable
        @Suppress("unused")
        data class Body(
            @SerialName("room")
            val roomId: RoomId
        ) {
            /**
             * These constant fields are encoded only when the serializer has encodeDefaults
             * enabled; otherwise kotlinx.serialization omits properties equal to their defaults.
             */
            @SerialName("request")
            val request: String = "create"

            @SerialName("videocodec")
            val codec: String = "h264,av1,vp8"

            @SerialName("h264_profile")
            val profile: String = "42e01f"

            @SerialName("publishers")
            val publishers: Int = 50

            @SerialName("fir_freq")
            val freq: Int = 10

            @SerialName("bitrate")
            val bitrate: Int = 2_500_000

            @SerialName("dummy_publisher")
            val dummyPublisher: Boolean = true

            @SerialName("dummy_streams")
            val dummyStreams: List<DummyStream> = listOf(DummyStream())

            @Serializable
            class DummyStream {
                @SerialName("codec")
                val codec: String = "opus"
            }
        }
    }
}
