/*
 * Retrofit declaration for posting a notification setting as a suspend call.
 */
package fm.here.api.features.room.service

import fm.here.api.features.room.data.SetNotificationRequest
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface RetrofitRoomFunctionsService {
		/**
		 * The action string fills the path segment, and the result is Unit, so any reply body is
		 * dropped.
		 */
		@POST("api/room/notifications/{action}")
		suspend fun setNotifications(@Path("action") action: String, @Body body: SetNotificationRequest)
}
