/*
 * Config and its nested groups (Assets, Caching, LobbyBackgroundConfig, SoundEffects) form an
 * immutable tree of settings: remote image sources, cache directories and sizes, lobby
 * backgrounds, sound Uris, room ids, a path, a URL and a video count limit. Each type has a
 * companion EMPTY value built from blank strings, zeros, nulls or MediaSource.Remote.EMPTY, so a
 * non-null placeholder Config can exist without real values. Config.EMPTY is assembled from the
 * nested EMPTY values, so changing a nested default also changes the top-level one. As data
 * classes, they compare field by field, and copy() can replace single fields.
 */
package fm.here.uicore.config

import android.net.Uri
import fm.here.design.media.MediaSource

/**
 * Every EMPTY below passes its arguments by position, so adding a parameter stops EMPTY from
 * compiling until a matching argument is added in the right slot.
 */
data class Config(

    val assets: Assets,

    val caching: Caching,

    val lobbyBackgroundConfig: LobbyBackgroundConfig,

    val onboardingRoomId: String,

    val mediaPlayerPath: String,

    val newbieRoomId: String,

    val soundEffects: SoundEffects,

    val websiteUrl: String,

    val welcomeEnvironmentName: String?,

    val videoCountLimit: Int

) {

    companion object {

        /**
         * By position, the first three empty strings are onboardingRoomId, mediaPlayerPath and
         * newbieRoomId, the fourth is websiteUrl, null is welcomeEnvironmentName and 0 is
         * videoCountLimit.
         */
        val EMPTY = Config(
            Assets.EMPTY,
            Caching.EMPTY,
            LobbyBackgroundConfig.EMPTY,
            "",
            "",
            "",
            SoundEffects.EMPTY,
            "",
            null,
            0
        )

    }

    /**
     * Class to hold the urls for all remote assets the app may use
     */
    data class Assets(

        val callingBackground: MediaSource.Remote,

        val createGroupImage: MediaSource.Remote,

        val createGroupHeaderImage: MediaSource.Remote,

        val createGroupSizzleImage: MediaSource.Remote,

        val emptyGroupsImage1: MediaSource.Remote,

        val emptyGroupsImage2: MediaSource.Remote,

        val groupsFeedbackSuccess: MediaSource.Remote?,

        val noFriendRequestsImage: MediaSource.Remote,

        val noFriendsImage: MediaSource.Remote,

        val technicalDifficultiesImage: MediaSource.Remote,

        val templateBuildImage: MediaSource.Remote,

        val templateNewbieImage: MediaSource.Remote,

        val templateSurpriseImage: MediaSource.Remote,

        val youTubeSearchBackground: MediaSource.Remote,

        val youTubeSearchNoResults: MediaSource.Remote,

        val youTubeSearchStart: MediaSource.Remote,

        val youTubeSuggestionsBackground: MediaSource.Remote

    ) {

        companion object {

            /**
             * All 17 slots take MediaSource.Remote.EMPTY, including the nullable
             * groupsFeedbackSuccess, so in this value it is non-null.
             */
            val EMPTY = Assets(
                MediaSource.Remote.EMPTY,
                MediaSource.Remote.EMPTY,
                MediaSource.Remote.EMPTY,
                MediaSource.Remote.EMPTY,
                MediaSource.Remote.EMPTY,
                MediaSource.Remote.EMPTY,
                MediaSource.Remote.EMPTY,
                MediaSource.Remote.EMPTY,
                MediaSource.Remote.EMPTY,
                MediaSource.Remote.EMPTY,
                MediaSource.Remote.EMPTY,
                MediaSource.Remote.EMPTY,
                MediaSource.Remote.EMPTY,
                MediaSource.Remote.EMPTY,
                MediaSource.Remote.EMPTY,
                MediaSource.Remote.EMPTY,
                MediaSource.Remote.EMPTY
            )

        }

    }

    /**
     * Caching class serves to provide caching configuration to images
     */
    data class Caching(

        val avatarImageCacheDir: String,

        val avatarImageCacheMegs: Int,

        val imageCacheDir: String,

        val imageCacheMegs: Int,

        val pickerImageCacheDir: String,

        val pickerImageCacheMegs: Int,

        val uiImageCacheDir: String,

        val uiImageCacheMegs: Int

    ) {

        companion object {

            /**
             * The arguments alternate directory then size for the avatar, general, picker and UI
             * caches, so each directory is an empty string and each size is 0.
             */
            val EMPTY = Caching("", 0, "", 0, "", 0, "", 0)

        }

    }

    /**
     * Class that holds all the backgrounds a user might see in the lobby of the app
     */
    data class LobbyBackgroundConfig(

        val backgrounds: List<MediaSource.Remote>,

        val defaultBackground: MediaSource.Remote?

    ) {

        companion object {

            /**
             * The backgrounds list is empty, and defaultBackground is MediaSource.Remote.EMPTY
             * rather than null, even though the field is nullable.
             */
            val EMPTY = LobbyBackgroundConfig(
                listOf(),
                MediaSource.Remote.EMPTY
            )

        }

    }

    /**
     * Class to hold the Uris for the sound effects the app may play
     */
    data class SoundEffects(

        val inviteReceived: Uri?,

        val messageReceived: Uri?,

        val roomAddItem: Uri?,

        val roomJoin: Uri?,

        val roomLeave: Uri?,

        val roomMessage: Uri?,

        val roomTrash: Uri?,

        val roomWaitlist: Uri?,

        val userCardFanOut: Uri?,

        val voiceNoteRecorded: Uri?

    ) {

        companion object {

            /**
             * All ten sound Uris are null, so callers must handle a missing sound here, unlike
             * Assets where empty sources are non-null objects.
             */
            val EMPTY = SoundEffects(
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            )

        }

    }

}
