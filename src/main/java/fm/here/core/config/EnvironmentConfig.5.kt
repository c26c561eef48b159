package fm.here.core.config

import android.os.Parcel
import android.os.Parcelable
import fm.here.core.data.HttpsUrl
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * Represents an "environment" specific configuration.
 */
data class EnvironmentConfig(
    /**
     * The maximum length allowed for a chat message.
     */
    val maxChatMessageLength: Int,

    /**
     * The domain for FriendlyUrl links
     */
    val friendlyUrlDomain: HttpsUrl,

    /**
     * Should media be uploaded to firebase storage?
     */
    val uploadMediaToFirebase: Boolean,

    /**
     * The default text to insert when entering text in a YouTube search
     */
    val youTubeDefaultSearchQuery: String,

    /**
     * The max number of replays allowed / day
     */
    val maxEpochReplays: Int,

    /**
     * The index where replays are displayed in replay-lists
     */
    val replayIndex: Int,

    /**
     * What URL should we load when the user presses "Surprise"
     */
    val surpriseVideoYouTubeUrl: HttpsUrl,

    /**
     * UI specific defaults should go here
     */
    val uiDefaults: UiConfig,

    /**
     * How many minutes of buffer do we keep around the default playback position (i.e. epoch.estimatedStartTime)
     */
    val internalGetEpochPlaybackPositionBuffer: Duration,

    /**
     * What is the expected longest duration of an Q&A task
     */
    val maxExpectedLongestQATaskDuration: Duration

): Parcelable {
    /**
     * Field order here is the wire format. CREATOR reads the same fields in the same order, so any
     * field added, removed or reordered must change both places together, or every later value is
     * read from the wrong bytes.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(maxChatMessageLength)
        friendlyUrlDomain.writeToParcel(dest, flags)
        // The Boolean travels as an Int. CREATOR treats only 1 as true, so any other value reads
        // back as false.
        dest.writeInt((if (uploadMediaToFirebase) 1 else 0))
        dest.writeString(youTubeDefaultSearchQuery)
        dest.writeInt(maxEpochReplays)
        dest.writeInt(replayIndex)
        surpriseVideoYouTubeUrl.writeToParcel(dest, flags)
        uiDefaults.writeToParcel(dest, flags)
        // Durations are stored as whole milliseconds, so anything finer is dropped. For example,
        // 1.7ms is written as 1 and reads back as 1ms.
        dest.writeLong(internalGetEpochPlaybackPositionBuffer.inWholeMilliseconds)
        dest.writeLong(maxExpectedLongestQATaskDuration.inWholeMilliseconds)
    }

    /**
     * Zero means no file descriptors are held in the written data.
     */
    override fun describeContents(): Int= 0

    companion object {
        /**
         * A simple [EnvironmentConfig] for testing / sanity.
         */
        val EMPTY : EnvironmentConfig = EnvironmentConfig(
            maxChatMessageLength = 0,
            friendlyUrlDomain = HttpsUrl(""),
            uploadMediaToFirebase = false,
            youTubeDefaultSearchQuery = "",
            maxEpochReplays = 0,
            replayIndex = 0,
            surpriseVideoYouTubeUrl = HttpsUrl(""),
            uiDefaults = UiConfig.EMPTY,
            internalGetEpochPlaybackPositionBuffer = Duration.ZERO,
            maxExpectedLongestQATaskDuration = Duration.ZERO
        )

        @JvmField
        val CREATOR = apiParcelableCreator { kotlin.runCatching {
            // Arguments are read in the exact order writeToParcel writes them. Named arguments are
            // evaluated left to right, so their order here is the read order. runCatching turns
            // any exception, including the !! on a null query string, into a failed Result instead
            // of throwing out of this block.
            EnvironmentConfig(
                maxChatMessageLength = readInt(),
                friendlyUrlDomain = HttpsUrl.CREATOR.createFromParcel(this),
                uploadMediaToFirebase = readInt() == 1,
                youTubeDefaultSearchQuery = readString()!!,
                maxEpochReplays = readInt(),
                replayIndex = readInt(),
                surpriseVideoYouTubeUrl = HttpsUrl.CREATOR.createFromParcel(this),
                uiDefaults = UiConfig.CREATOR.createFromParcel(this),
                internalGetEpochPlaybackPositionBuffer = readLong().milliseconds,
                maxExpectedLongestQATaskDuration = readLong().milliseconds
            )
        }}
    }

    /**
     * Holds the UI defaults. On the wire it is only the Assets that follow.
     */
    class UiConfig(
        val assets: Assets,
    ) : Parcelable {
        /**
         * Only assets is written, and CREATOR reads only assets back, so the two must stay in
         * step.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            assets.writeToParcel(dest, flags)
        }

        override fun describeContents(): Int = 0

        companion object {
            /**
             * A simple [UiConfig] for testing / sanity.
             */
            val EMPTY : UiConfig = UiConfig(assets = Assets.EMPTY)

            @JvmField
            val CREATOR = apiParcelableCreator { kotlin.runCatching {
                UiConfig(
                    assets = Assets.CREATOR.createFromParcel(this)
                )
            }}
        }

        /**
         * Seventeen image URLs. The declaration order, the write order and the read order must all
         * agree.
         */
        data class Assets(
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
            /**
             * A background image to use for the YouTube search screen.
             */
            val youTubeSearchBackground : HttpsUrl,
            /**
             * What image do we show when we have no YouTube search results
             */
            val youTubeSearchNoResults : HttpsUrl,
            /**
             * What image do we show when we start a YouTube search
             */
            val youTubeSearchStart : HttpsUrl,
            /**
             * A background image to use for the YouTube suggestions screen.
             */
            val youTubeSuggestionsBackground : HttpsUrl,
        ) : Parcelable {
            /**
             * Each URL writes itself in turn. This order must match the named-argument order in
             * CREATOR below.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                callingBackgroundImageDefault.writeToParcel(dest, flags)
                createGroupImageDefault.writeToParcel(dest, flags)
                createGroupHeaderImageDefault.writeToParcel(dest, flags)
                createGroupSizzleImageDefault.writeToParcel(dest, flags)
                emptyGroupsImage1Default.writeToParcel(dest, flags)
                emptyGroupsImage2Default.writeToParcel(dest, flags)
                groupsFeedbackSuccess.writeToParcel(dest, flags)
                noFriendRequestsImageDefault.writeToParcel(dest, flags)
                noFriendsImageDefault.writeToParcel(dest, flags)
                technicalDifficultiesImageDefault.writeToParcel(dest, flags)
                templateBuildImageDefault.writeToParcel(dest, flags)
                templateNewbieImageDefault.writeToParcel(dest, flags)
                templateSurpriseImageDefault.writeToParcel(dest, flags)
                youTubeSearchBackground.writeToParcel(dest, flags)
                youTubeSearchNoResults.writeToParcel(dest, flags)
                youTubeSearchStart.writeToParcel(dest, flags)
                youTubeSuggestionsBackground.writeToParcel(dest, flags)
            }

            override fun describeContents(): Int = 0

            companion object {
                /**
                 * A simple [Assets] for testing / sanity.
                 */
                val EMPTY : Assets = HttpsUrl("").let {
                    // One empty HttpsUrl fills all seventeen positional arguments. Adding a
                    // property means adding another argument here.
                    Assets(it, it, it, it, it, it, it, it, it, it, it, it, it, it, it, it, it)
                }

                @JvmField
                val CREATOR = apiParcelableCreator { kotlin.runCatching {
                    // Reads the seventeen URLs in the same order writeToParcel wrote them.
                    Assets(
                        callingBackgroundImageDefault = HttpsUrl.CREATOR.createFromParcel(this),
                        createGroupImageDefault = HttpsUrl.CREATOR.createFromParcel(this),
                        createGroupHeaderImageDefault = HttpsUrl.CREATOR.createFromParcel(this),
                        createGroupSizzleImageDefault = HttpsUrl.CREATOR.createFromParcel(this),
                        emptyGroupsImage1Default = HttpsUrl.CREATOR.createFromParcel(this),
                        emptyGroupsImage2Default = HttpsUrl.CREATOR.createFromParcel(this),
                        groupsFeedbackSuccess = HttpsUrl.CREATOR.createFromParcel(this),
                        noFriendRequestsImageDefault = HttpsUrl.CREATOR.createFromParcel(this),
                        noFriendsImageDefault = HttpsUrl.CREATOR.createFromParcel(this),
                        technicalDifficultiesImageDefault = HttpsUrl.CREATOR.createFromParcel(this),
                        templateBuildImageDefault = HttpsUrl.CREATOR.createFromParcel(this),
                        templateNewbieImageDefault = HttpsUrl.CREATOR.createFromParcel(this),
                        templateSurpriseImageDefault = HttpsUrl.CREATOR.createFromParcel(this),
                        youTubeSearchBackground = HttpsUrl.CREATOR.createFromParcel(this),
                        youTubeSearchNoResults = HttpsUrl.CREATOR.createFromParcel(this),
                        youTubeSearchStart = HttpsUrl.CREATOR.createFromParcel(this),
                        youTubeSuggestionsBackground = HttpsUrl.CREATOR.createFromParcel(this)
                    )
                }}
            }
        }
    }

}
