/*
 * Declares the Retrofit HTTP endpoints used for local rooms: listing, activity, creation, link
 * resolution, renaming, entry, snapshots, notes, messages, reactions, GIF browsing, storage upload
 * and placed elements. Retrofit builds the implementation from the annotations, so each method
 * becomes one request whose path, query and body come from its parameters. Every call suspends and
 * returns Response, so non-2xx statuses come back as values for the caller to check rather than as
 * exceptions.
 */
package fm.here.api.features.room.service

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface LocalRoomsApi {
    /**
     * Callers that omit limit send limit=100, and the value is passed through unchecked.
     */
    @GET("rooms")
    suspend fun list(@Query("limit") limit: Int = 100): Response<LocalRoomsResponse>

    /**
     * All room ids travel in one ids query value, so callers must join them into a single string
     * before calling.
     */
    @GET("local-rooms-activity")
    suspend fun activity(@Query("ids") ids: String): Response<LocalRoomsActivityResponse>

    @POST("local-rooms")
    suspend fun create(@Body request: LocalRoomTitleRequest): Response<LocalRoomCreateResponse>

    /**
     * Retrofit URL-encodes the reference as it fills the path, so it may contain characters that
     * are reserved in URLs.
     */
    @GET("local-room-links/{reference}")
    suspend fun resolveLink(@Path("reference") reference: String): Response<LocalRoomLinkResponse>

    @PATCH("local-rooms/{id}")
    suspend fun rename(
        @Path("id") roomId: String,
        @Body request: LocalRoomTitleRequest,
    ): Response<LocalRoomRenameResponse>

    /**
     * Entry is a read-only GET on room/{id}/canJoin, which is outside the local-rooms prefix the
     * other room calls use.
     */
    @GET("room/{id}/canJoin")
    suspend fun enter(@Path("id") roomId: String): Response<LocalRoomEntryResponse>

    @GET("local-rooms/{id}/snapshot")
    suspend fun snapshot(@Path("id") roomId: String): Response<LocalRoomSnapshotResponse>

    /**
     * Creating a note sends the same request type as sending a message, while saving an existing
     * note uses LocalRoomNoteRequest.
     */
    @POST("local-rooms/{id}/notes")
    suspend fun createNote(
        @Path("id") roomId: String,
        @Body request: LocalRoomMessageRequest,
    ): Response<LocalRoomNoteResponse>

    @PATCH("local-rooms/{id}/notes/{noteId}")
    suspend fun saveNote(
        @Path("id") roomId: String,
        @Path("noteId") noteId: String,
        @Body request: LocalRoomNoteRequest,
    ): Response<LocalRoomNoteResponse>

    @POST("local-rooms/{id}/messages")
    suspend fun sendMessage(
        @Path("id") roomId: String,
        @Body request: LocalRoomMessageRequest,
    ): Response<LocalRoomMessageResponse>

    @POST("local-rooms/{id}/messages/{messageId}/reactions")
    suspend fun toggleReaction(
        @Path("id") roomId: String,
        @Path("messageId") messageId: String,
        @Body request: LocalRoomReactionRequest,
    ): Response<LocalRoomReactionResponse>

    /**
     * GIF paging uses limit and offset, and both are required here, with no defaults.
     */
    @GET("gifs/trending")
    suspend fun trendingGifs(
        @Query("type") type: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
    ): Response<LocalGifsResponse>

    @GET("gifs/search")
    suspend fun searchGifs(
        @Query("q") query: String,
        @Query("type") type: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
    ): Response<LocalGifsResponse>

    /**
     * The body is sent exactly as given, so the caller sets its media type, and path travels in
     * the query string rather than the URL path.
     */
    @PUT("local-storage/object")
    suspend fun upload(
        @Query("path") path: String,
        @Body body: RequestBody,
    ): Response<LocalStorageUploadResponse>

    @POST("local-rooms/{id}/elements")
    suspend fun addElement(
        @Path("id") roomId: String,
        @Body request: LocalElementAddRequest,
    ): Response<LocalRoomElementResponse>

    /**
     * Move, order and mirror all PATCH the same element URL and differ only in which request type
     * forms the body.
     */
    @PATCH("local-rooms/{id}/elements/{elementId}")
    suspend fun moveElement(
        @Path("id") roomId: String,
        @Path("elementId") elementId: String,
        @Body request: LocalElementPlacementRequest,
    ): Response<LocalRoomElementResponse>

    @PATCH("local-rooms/{id}/elements/{elementId}")
    suspend fun orderElement(
        @Path("id") roomId: String,
        @Path("elementId") elementId: String,
        @Body request: LocalElementOrderRequest,
    ): Response<LocalRoomElementResponse>

    @PATCH("local-rooms/{id}/elements/{elementId}")
    suspend fun mirrorElement(
        @Path("id") roomId: String,
        @Path("elementId") elementId: String,
        @Body request: LocalElementMirrorRequest,
    ): Response<LocalRoomElementResponse>

    /**
     * Deletion sends no body but still expects a LocalRoomElementResponse back.
     */
    @DELETE("local-rooms/{id}/elements/{elementId}")
    suspend fun deleteElement(
        @Path("id") roomId: String,
        @Path("elementId") elementId: String,
    ): Response<LocalRoomElementResponse>
}
