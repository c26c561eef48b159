/*
 * Declares the group management HTTP calls as Retrofit suspend functions, resolved against the
 * base URL of the Retrofit instance that creates it. Each call suspends until its response
 * arrives, and for suspend functions Retrofit throws HttpException on a non-2xx status. Path
 * placeholders carry the group id, and for the member calls also the user id, while request bodies
 * go through that instance's converter.
 */
package fm.here.api.features.groups.service

import fm.here.api.features.groups.data.AddMembersToGroupRequest
import fm.here.api.features.groups.data.CreateGroupRequest
import fm.here.api.features.groups.data.GroupResponse
import fm.here.api.features.groups.data.JoinGroupResponse
import fm.here.api.features.groups.data.UpdateGroupMemberRequest
import fm.here.api.features.groups.data.UpdateGroupRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface RetrofitGroupsService {
    @POST("groups")
    suspend fun createGroup(
        @Body body: CreateGroupRequest
    ): GroupResponse

    /**
     * Joining posts to the group's invite path with no body and returns a join response rather
     * than the group itself.
     */
    @POST("groups/{id}/invite")
    suspend fun joinGroup(@Path("id") groupId: String): JoinGroupResponse

    @POST("groups/{id}/members")
    suspend fun addMembers(
        @Path("id") groupId: String,
        @Body body: AddMembersToGroupRequest
    ): Unit

    /**
     * Removing and updating a member address that member by both the group id and the user id in
     * the path.
     */
    @DELETE("groups/{groupId}/members/{userId}")
    suspend fun removeMember(
        @Path("groupId") groupId: String,
        @Path("userId") userId: String
    ): Unit

    @PATCH("groups/{id}")
    suspend fun updateGroup(@Path("id") groupId: String, @Body body: UpdateGroupRequest): Unit

    @DELETE("groups/{id}")
    suspend fun deleteGroup(@Path("id") groupId: String): Unit

    @PATCH("groups/{groupId}/members/{userId}")
    suspend fun updateMember(
        @Path("groupId") groupId: String,
        @Path("userId") userId: String,
        @Body body: UpdateGroupMemberRequest
    ): Unit
}
