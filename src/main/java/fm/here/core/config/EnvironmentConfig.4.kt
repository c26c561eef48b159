package fm.here.core.config

import android.os.Parcelable
import fm.here.core.data.BoardId
import fm.here.core.data.HttpsUrl
import kotlinx.parcelize.Parcelize

@Parcelize
data class EnvironmentConfig constructor(
    // Android
    val supportedBlockType: BlockType,

    // Groups
    val maxSuggestions: Int,

    // Menus / UI
    val uiConfig: UiConfig,

    // Media
    val media: Media,
    val searchDomain: BoardSearchDomain,
    val socialDomain: SocialDomain,

    // Media App
    val mediaApp: MediaApp,
    val postActionApp: PostActionApp,

    // Search
    val playener: Playener
) : Parcelable {

    companion object {
        /**
         * Every nested field takes that type's EMPTY and maxSuggestions is 0. As a data class, any
         * config with equal fields compares equal to this one.
         */
        val EMPTY = EnvironmentConfig(
            BlockType.EMPTY,
            0,
            UiConfig.EMPTY,
            Media.EMPTY,
            BoardSearchDomain.EMPTY,
            SocialDomain.EMPTY,
            MediaApp.EMPTY,
            PostActionApp.EMPTY,
            Playener.EMPTY
        )
    }

    @Parcelize
    data class UiConfig constructor(
        val assets: Assets,
        val caching: Caching,
        val lobbyBackgroundConfigDefault: LobbyBackgroundConfig,
        val newbieRoomId: BoardId,
        val onboardingBoardId: BoardId,
        val mediaPlayerPath: String,
        val soundEffectsConfigDefault: SoundEffectsConfig,
        val websiteUrl: HttpsUrl,
        val videoCountLimitDefault: Int
    ) : Parcelable {

        companion object {
            /**
             * Arguments are positional. newbieRoomId and onboardingBoardId are both BoardId, so
             * swapping them would still compile.
             */
            val EMPTY = UiConfig(
                Assets.EMPTY,
                Caching.EMPTY,
                LobbyBackgroundConfig.EMPTY,
                BoardId.EMPTY,
                BoardId.EMPTY,
                "",
                SoundEffectsConfig.EMPTY,
                HttpsUrl.EMPTY,
                0
            )
        }

        @Parcelize
        data class Assets constructor(
            val callingBackgroundImageDefault: HttpsUrl,
            val createGroupImageDefault: HttpsUrl,
            val createGroupHeaderImageDefault: HttpsUrl,
            val createGroupSizzleImageDefault: HttpsUrl,
            val emptyGroupsImage1Default: HttpsUrl,
            val emptyGroupsImage2Default: HttpsUrl,
            val groupsFeedbackSuccess: HttpsUrl,
            val noFriendRequestsImageDefault: HttpsUrl,
            val noFriendsImageDefault: HttpsUrl,
            val technicalDifficultiesImageDefault: HttpsUrl,
            val templateBuildImageDefault: HttpsUrl,
            val templateNewbieImageDefault: HttpsUrl,
            val templateSurpriseImageDefault: HttpsUrl,
            val youTubeSearchBackground: HttpsUrl,
            val youTubeSearchNoResults: HttpsUrl,
            val youTubeSearchStart: HttpsUrl,
            val youTubeSuggestionsBackground: HttpsUrl
        ) : Parcelable {

            companion object {
                /**
                 * All seventeen fields are HttpsUrl, so positional order is not checked by the
                 * compiler. Keep the count in step with the constructor.
                 */
                val EMPTY = Assets(
                    HttpsUrl.EMPTY,
                    HttpsUrl.EMPTY,
                    HttpsUrl.EMPTY,
                    HttpsUrl.EMPTY,
                    HttpsUrl.EMPTY,
                    HttpsUrl.EMPTY,
                    HttpsUrl.EMPTY,
                    HttpsUrl.EMPTY,
                    HttpsUrl.EMPTY,
                    HttpsUrl.EMPTY,
                    HttpsUrl.EMPTY,
                    HttpsUrl.EMPTY,
                    HttpsUrl.EMPTY,
                    HttpsUrl.EMPTY,
                    HttpsUrl.EMPTY,
                    HttpsUrl.EMPTY,
                    HttpsUrl.EMPTY
                )
            }
        }
    }


}
