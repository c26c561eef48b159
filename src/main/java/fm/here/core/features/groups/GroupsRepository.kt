/*
 * Wraps a remote groups service in suspend calls that create, edit, join, leave and delete group
 * chats, and keeps a local chat database in step where a result affects it. Every public call
 * switches to the injected scope's context, calls the service, logs any failure at warning and
 * error level, and returns the service's Result, or a ResultOrError with a mapped GroupsError for
 * creation. Successful create and join responses become a core chat for the constructor's user,
 * passed to the database's get. A successful notification update edits the cached chat, and
 * leaving deletes it.
 */
package fm.here.core.features.groups

import android.net.Uri
import android.text.TextUtils
import fm.here.api.features.groups.data.CreateGroupRequest
import fm.here.api.features.groups.data.JoinGroupResponse
import fm.here.api.features.groups.data.UpdatableGroupTheme
import fm.here.api.features.groups.data.UpdateGroupMemberRequest
import fm.here.api.features.groups.data.UpdateGroupRequest
import fm.here.api.features.groups.service.GroupsService
import fm.here.base.data.ResultOrError
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.GroupId
import fm.here.core.data.UpdatableField
import fm.here.core.data.Url
import fm.here.core.data.toApi
import fm.here.core.data.toCore
import fm.here.core.features.chat.ChatsDatabase
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatTheme
import fm.here.core.features.chat.data.toCore
import fm.here.core.features.chat.data.toUpdate
import fm.here.core.features.groups.data.GroupJoined
import fm.here.core.features.groups.data.GroupsError
import fm.here.core.features.groups.data.toCoreChat
import fm.here.core.features.groups.data.toGroupsError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The constructor is internal, so instances are built inside this module; userId is the acting
 * user for create, join, updateMember and leaveGroup.
 */
@Suppress("unused", "MemberVisibilityCanBePrivate")
class GroupsRepository internal constructor(
    private val coroutineScope: CoroutineScope,
    private val database: ChatsDatabase,
    private val groupsService: GroupsService,
    private val userId: UserId,
) {

    companion object {
        /**
         * Counted in UTF-16 chars, since the check uses String.length.
         */
        const val MAX_NAME_LENGTH = 50

        /**
         * A getter, so the tag is set again before each log call; a Timber tag applies only to the
         * next call.
         */
        private val log get() = Timber.tag("GroupsRepo")

        /**
         * Valid means not blank, at most MAX_NAME_LENGTH chars, and without leading or trailing
         * whitespace: "Team" passes, while " Team" fails because its trimmed length 4 differs from
         * 5. createGroup does not call this check.
         */
        fun String.isValidGroupName(): Boolean =
            !this.isBlank() && this.length <= MAX_NAME_LENGTH && this.length == TextUtils.getTrimmedLength(this)
    }

    suspend fun createGroup(
        name: String? = null,
        vibeId: BoardId,
        otherUserIds: Set<UserId>,
    ): ResultOrError<Pair<GroupId, ChatId>, GroupsError> = withContext(coroutineScope.coroutineContext) {
        val request = CreateGroupRequest(
            name = name,
            otherUserIds = otherUserIds,
            vibeTemplateId = vibeId.toApi()
        )
        // On success the converted chat goes to database.get and its return value is dropped; the
        // labelled return exits withContext with the group and chat ids. On failure the whole
        // request is logged at warning level, only the message at error level.
        groupsService.createGroup(request).fold(
            onSuccess = {
                database.get(it.group.toCoreChat(userId))
                return@withContext ResultOrError.success(it.group.id.toCore() to it.group.chat.id.toCore())
            },
            onFailure = {
                log.w(it, "Failed to create group for $request")
                log.e("Failed to create group: ${it.message}")
                ResultOrError.failure(it.toGroupsError())
            }
        )
    }

    /**
     * Each Ignore field becomes null, so the request carries only updated fields: updateGroup(id,
     * name = Update("Crew")) sends name "Crew" with background and theme null. The local database
     * is not touched.
     */
    suspend fun updateGroup(
        groupId: GroupId,
        name: UpdatableField<String> = UpdatableField.ignore(),
        background: UpdatableField<Url> = UpdatableField.ignore(),
        primaryFont: UpdatableField<String> = UpdatableField.ignore(),
    ) = withContext(coroutineScope.coroutineContext) {
        // A font update is wrapped in a theme carrying only primaryFont.
        val updatableTheme = when (primaryFont) {
            is UpdatableField.Update -> UpdatableGroupTheme(
                primaryFont = primaryFont.value
            )
            is UpdatableField.Ignore -> null
        }
        val updatableBackground = when (background) {
            is UpdatableField.Update -> background.value.toApi()
            is UpdatableField.Ignore -> null
        }
        val updatableName = when (name) {
            is UpdatableField.Update -> name.value
            is UpdatableField.Ignore -> null
        }

        val request = UpdateGroupRequest(
            name = updatableName,
            background = updatableBackground,
            theme = updatableTheme
        )
        groupsService.updateGroup(groupId.token, request).onFailure {
            log.w(it, "Failed to update group")
            log.e("Failed to update group: ${it.message}")
        }
    }

    suspend fun updateGroupTheme(groupId: GroupId, newTheme: ChatTheme) = withContext(coroutineScope.coroutineContext) {
        // Only the theme is given; name and background keep the request's defaults.
        val request = UpdateGroupRequest(
            theme = newTheme.toUpdate()
        )
        groupsService.updateGroup(groupId.token, request).onFailure {
            log.w(it, "Failed to update group theme")
            log.e("Failed to update group theme: ${it.message}")
        }
    }

    suspend fun uploadCustomBackground(
        groupId: GroupId,
        imageUri: Uri
    ) = withContext(coroutineScope.coroutineContext) {
        // If the returned URL converts to null, error throws inside mapCatching, which turns it
        // into a failed Result that is then logged.
        groupsService
            .uploadBackground(groupId.token, imageUri)
            .mapCatching { it.url.toCore() ?: error("empty url") }
            .onFailure {
                log.w(it, "Failed to upload group background")
                log.e("Failed to upload group background: ${it.message}")
            }
    }

    suspend fun deleteGroup(
        groupId: GroupId
    ) = withContext(coroutineScope.coroutineContext) {
        // Only the remote group is deleted; the cached chat stays until leaveGroup removes it.
        groupsService.deleteGroup(groupId.token).onFailure {
            log.w(it, "Failed to delete group")
            log.e("Failed to delete group: ${it.message}")
        }
    }

    suspend fun addMembers(
        groupId: GroupId,
        newMemberIds: Set<UserId>
    ) = withContext(coroutineScope.coroutineContext) {
        groupsService.addMembers(groupId.token, newMemberIds)
            .onFailure {
                log.w(it, "Failed to add members from group")
                log.e("Failed to add members from group: ${it.message}")
            }
    }

    suspend fun joinGroup(
        groupId: GroupId
    ): Result<GroupJoined> = withContext(coroutineScope.coroutineContext) {
        // joined is true only for the Added result type; any other type still succeeds, with
        // joined false. The chat summary is read from the value database.get returns.
        groupsService.joinGroup(groupId.token).fold(
            onSuccess = {
                val storeChat = database.get(it.group.toCoreChat(userId))
                Result.success(
                    GroupJoined(
                        chat = storeChat.summary.value,
                        joined = it.resultType == JoinGroupResponse.ResultType.Added
                    )
                )
            },
            onFailure = {
                log.w(it, "Failed to joinGroup")
                log.e("Failed to joinGroup: ${it.message}")
                Result.failure(it)
            }
        )
    }

    suspend fun updateMember(
        groupId: GroupId,
        isNotificationsOn: UpdatableField<Boolean>
    ) = withContext(coroutineScope.coroutineContext) {
        // Always targets the current user; an Ignore field still sends the request, but leaves the
        // cache alone.
        groupsService
            .updateMember(
                groupId.token,
                userId.token,
                UpdateGroupMemberRequest(isNotificationsOn.toApi())
            )
            .onSuccess {
                // Mirror the new notification setting in the local chat cache
                when (isNotificationsOn) {
                    is UpdatableField.Ignore -> Unit
                    is UpdatableField.Update -> database
                        .get(groupId)
                        ?.setIsNotificationOn(isNotificationsOn.value)
                }
            }
            .onFailure {
                log.w(it, "Failed to update group member")
                log.e("Failed to update group member: ${it.message}")
            }
    }

    suspend fun leaveGroup(groupId: GroupId) = withContext(coroutineScope.coroutineContext) {
        // The cached chat is deleted only after the server removal succeeds; a failure is logged
        // here and again inside removeMember.
        removeMember(groupId, userId)
            .onSuccess { database.delete(groupId) }
            .onFailure {
                log.w(it, "Failed to removeMember")
                log.e("Failed to removeMember: ${it.message}")
            }
    }

    /**
     * The userId parameter shadows the property, so this removes the given user, not necessarily
     * the current one.
     */
    suspend fun removeMember(groupId: GroupId, userId: UserId) = withContext(coroutineScope.coroutineContext) {
        groupsService.removeMember(groupId.token, userId.token)
            .onFailure {
                log.w(it, "Failed to remove member from group")
                log.e("Failed to remove member from group: ${it.message}")
            }
    }

}
