/*
 * Runs a real RoomRepository over a RoomService whose HTTP calls go through an OkHttp interceptor.
 * The interceptor records the request body and answers every request with 200 and {"id":"r1"},
 * without touching the network. The Firebase services are only constructed for the RoomService
 * constructor. Robolectric supplies the application context, with Conscrypt off. The test creates
 * a private room, then reads the captured JSON to check which join-mode flag the repository sent.
 */
package fm.here.core

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import fm.here.api.config.Config
import fm.here.api.features.FirebaseStorageService
import fm.here.api.features.room.service.FirebaseRoomService
import fm.here.api.features.room.service.RoomService
import fm.here.core.config.EnvironmentConfig
import fm.here.core.features.room.RoomRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.runTest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.create

/** Rooms as RoomRepository sends them to the server. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class RoomRulesTest {

    @Test
    fun aPrivateRoomIsSentWithItsJoinModeClosed() = runTest {
        // Holds the body of the latest request; each intercepted call overwrites it.
        var sent = ""
        // The interceptor never calls chain.proceed, so every response is the canned one built
        // below.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            sent = Buffer().also { chain.request().body!!.writeTo(it) }.readUtf8()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("""{"id":"r1"}""".toResponseBody("application/json".toMediaType())).build()
        }.build()
        // The base URL is never contacted; it only has to be a valid URL for Retrofit.
        val retrofit = Retrofit.Builder().client(client).baseUrl("https://api.example/")
            .addConverterFactory(Json.asConverterFactory("application/json".toMediaType())).build()
        val context = RuntimeEnvironment.getApplication()
        // The three retrofit.create() calls infer their interface types from RoomService's
        // parameters.
        val roomService = RoomService(
            FirebaseRoomService(FirebaseFirestore(), Dispatchers.Unconfined),
            FirebaseStorageService(context, Config.ImageSizes(1, 1, 1), Dispatchers.Unconfined, FirebaseStorage(context)),
            retrofit.create(), retrofit.create(), retrofit.create(),
        )
        val repository = RoomRepository(backgroundScope, EnvironmentConfig.EMPTY, roomService, "u1")

        // The id r1 from the canned body comes back as the room's token.
        assertEquals("r1", repository.createRoom("Attic", templateOrRoomId = null, isPrivate = true).getOrThrow().token)
        // isPrivate true is sent as joinModeOpen false.
        assertEquals(JsonPrimitive(false), Json.parseToJsonElement(sent).jsonObject["joinModeOpen"])
    }
}
