/*
 * Retrofit endpoints for room operations: spawning a camera, checking whether a room can be
 * joined, locating a viewport for a user, inviting, creating rooms and fetching a room's video
 * server. Each is a suspend function, so callers run it from a coroutine, and Retrofit throws an
 * HttpException when the reply is not a success.
 */
package fm.here.api.features.room.service

import fm.here.api.features.room.data.CanJoinResponse
import fm.here.api.features.room.data.CreateRoomRequest
import fm.here.api.features.room.data.CreateRoomResponse
import fm.here.api.features.room.data.FindViewportResponse
import fm.here.api.features.room.data.GetVideoServerResponse
import fm.here.api.features.room.data.InviteToRoomRequest
import fm.here.api.features.room.data.SpawnCameraRequest
import fm.here.api.features.room.data.SpawnCameraResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RetrofitRoomService {

		@POST("spawn/camera")
		suspend fun spawnCamera(@Body spawnCameraRequest: SpawnCameraRequest): SpawnCameraResponse

		@GET("room/{roomId}/canJoin")
		suspend fun canJoin(
						@Path("roomId") roomId: String
		): CanJoinResponse

		/**
		 * userId is sent as the uid query parameter, for example room/abc/findViewport?uid=u1.
		 */
		@GET("room/{roomId}/findViewport")
		suspend fun findViewport(
						@Path("roomId") roomId: String,
						@Query("uid") userId: String
		): FindViewportResponse

		/**
		 * Returns Unit, so a success reply carries nothing back to the caller.
		 */
		@POST("room/{roomId}/invite")
		suspend fun invite(
				@Path("roomId") roomId: String,
				@Body request: InviteToRoomRequest
		)


		@POST("room/create")
		suspend fun createRoom(@Body createRoomRequest: CreateRoomRequest): CreateRoomResponse

		@GET("room/{roomId}/videoServer")
		suspend fun getVideoServer(
						@Path("roomId") roomId: String
		): GetVideoServerResponse
}
