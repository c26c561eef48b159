/*
 * Retrofit calls for room chat sounds: adding a custom sound to a room, listing the defaults and
 * deleting a custom sound by numeric id.
 */
package fm.here.api.features.room.service

import fm.here.api.features.room.data.RoomChatSoundRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import unnamed.RoomChatSoundsResponse

interface RetrofitRoomSoundsService {
		@POST("room/{roomId}/chatSounds")
		suspend fun addCustomSound(
				@Path("roomId") roomId: String,
				@Body chatSoundRequest: RoomChatSoundRequest)

		@GET("room/defaultChatSounds")
		suspend fun getDefaultChatSounds(): RoomChatSoundsResponse

		/**
		 * chatSoundId is an Int, written into the path as its decimal text.
		 */
		@DELETE("room/{roomId}/chatSounds/{chatSoundId}")
		suspend fun deleteCustomChatSound(@Path("roomId") roomId: String, @Path("chatSoundId") chatSoundId: Int)
}
