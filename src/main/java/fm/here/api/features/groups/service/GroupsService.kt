/*
 * Sends group operations to remote services. Creating, editing, deleting and joining groups, and
 * managing members, each make one call to RetrofitGroupsService inside runRetrofitCatching, so
 * each returns a Result. Background images go to FirebaseStorageService instead, and live group
 * changes arrive as a Flow from SocketService. The methods share no state and need no call order;
 * each forwards its arguments.
 */
package fm.here.api.features.groups.service

import android.net.Uri
import fm.here.api.data.ImageSize
import fm.here.api.features.FirebaseStorageService
import fm.here.api.features.UploadImageResult
import fm.here.api.features.groups.data.AddMembersToGroupRequest
import fm.here.api.features.groups.data.CreateGroupRequest
import fm.here.api.features.groups.data.GroupResponse
import fm.here.api.features.groups.data.GroupUpdate
import fm.here.api.features.groups.data.JoinGroupResponse
import fm.here.api.features.groups.data.UpdateGroupMemberRequest
import fm.here.api.features.groups.data.UpdateGroupRequest
import fm.here.api.sockets.SocketService
import fm.here.api.util.runRetrofitCatching
import fm.here.base.data.UserId
import kotlinx.coroutines.flow.Flow

class GroupsService(
    private val firebaseStorageService: FirebaseStorageService,
    private val retrofitGroupsService: RetrofitGroupsService,
    private val socketService: SocketService
) {
    suspend fun createGroup(request: CreateGroupRequest): Result<GroupResponse> = runRetrofitCatching {
        retrofitGroupsService.createGroup(request)
    }

    /**
     * Subscribes to the socket's "group" channel and decodes each message with
     * GroupUpdate.Serializer.
     */
    fun observeUpdates(): Flow<GroupUpdate> = socketService.observe("group", GroupUpdate.Serializer)

    suspend fun updateGroup(groupId: String, update: UpdateGroupRequest): Result<Unit> = runRetrofitCatching {
        retrofitGroupsService.updateGroup(groupId, update)
    }

    suspend fun uploadBackground(groupId: String, imageUri: Uri): Result<UploadImageResult> {
        // The receiver lambda chains child calls to build groups, then the group id, then
        // backgroundImages, beneath the reference uploadImage supplies.
        return firebaseStorageService.uploadImage(imageUri, "background", ImageSize.Large) {
            child("groups").child(groupId).child("backgroundImages")
        }
    }

    suspend fun deleteGroup(groupId: String): Result<Unit> = runRetrofitCatching {
        retrofitGroupsService.deleteGroup(groupId)
    }

    /**
     * Because the ids come as a Set, the AddMembersToGroupRequest cannot carry the same id twice.
     */
    suspend fun addMembers(groupId: String, newMemberIds: Set<UserId>): Result<Unit> = runRetrofitCatching {
        retrofitGroupsService.addMembers(groupId, AddMembersToGroupRequest(newMemberIds))
    }

    suspend fun joinGroup(groupId: String): Result<JoinGroupResponse> = runRetrofitCatching {
        retrofitGroupsService.joinGroup(groupId)
    }

    /**
     * userId here is a plain String, unlike the UserId type that addMembers takes.
     */
    suspend fun updateMember(groupId: String, userId: String, update: UpdateGroupMemberRequest): Result<Unit> = runRetrofitCatching {
        retrofitGroupsService.updateMember(groupId, userId, update)
    }

    suspend fun removeMember(groupId: String, userId: String): Result<Unit> = runRetrofitCatching {
        retrofitGroupsService.removeMember(groupId, userId)
    }
}
