/*
 * Serves app settings looked up by string key through configCatProxy, and falls back to the
 * environment's built-in defaults. Every property is a getter, so each read asks the proxy again
 * and nothing is cached here. Plain and structured values come from get; structured ones are
 * decoded with a kotlinx serializer and then mapped to the core type by toCore. Image addresses go
 * through getHttpsUrl, which is handed the environment default directly. Each key is a fixed
 * string that has to match the flag name on the remote side.
 */
package fm.here.config

import fm.here.core.config.DynamicConfig
import fm.here.core.config.EnvironmentConfig
import fm.here.core.data.BoardId
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Holds no state of its own beyond the two collaborators, so whether a value changes between reads
 * depends only on configCatProxy.
 */
class DynamicConfigImpl(
    private val configCatProxy: ConfigCatProxy,
    private val environmentConfig: EnvironmentConfig,
) : DynamicConfig {

    /**
     * The type argument Int? lets get return null rather than demand a value, and any null selects
     * videoCountLimitDefault.
     */
    override val videoCountLimit: Int
        get() = configCatProxy.get<Int?>("videoCountLimit") ?: environmentConfig.ui.videoCountLimitDefault

    /**
     * The raw string is wrapped in BoardId only when present; for example a null lookup skips the
     * let and yields environmentConfig.ui.newbieRoomId.
     */
    override val newbieRoomId: BoardId
        get() = configCatProxy.get("newbieRoomId", String.serializer())?.let { BoardId(it) } ?: environmentConfig.ui.newbieRoomId

    /**
     * Unlike its neighbours this has no environment fallback, so a null from the proxy reaches
     * callers as null.
     */
    override val snapLensGroupId: String?
        get() = configCatProxy.get("snapLensGroupId")

    /**
     * The flag is read as one whole set of strings; a null replaces it entirely with
     * reservedRoutesDefault and nothing is merged.
     */
    override val reservedRoutes: Set<String>
        get() = configCatProxy.get("reservedRoutes", SetSerializer(String.serializer())) ?: environmentConfig.reservedRoutesDefault

    /**
     * toCore runs only on a decoded value; a null lookup skips it and returns the environment
     * default, which is already the core type.
     */
    override val soundEffects: EnvironmentConfig.UiConfig.SoundEffectsConfig
        get() = configCatProxy.get("soundEffects", SoundEffectsConfig.serializer())?.toCore() ?: environmentConfig.ui.soundEffectsConfigDefault

    override val lobbyBackgroundConfig: EnvironmentConfig.UiConfig.LobbyBackgroundConfig
        get() = configCatProxy.get("lobbyBackgroundConfig", LobbyBackgroundConfig.serializer())?.toCore() ?: environmentConfig.ui.lobbyBackgroundConfigDefault

    /**
     * The type is inferred from getHttpsUrl, and the default is passed into it instead of being
     * applied with ?:, so that helper decides when the default is used.
     */
    override val callingBackgroundImage
        get() = configCatProxy.getHttpsUrl("callingBackgroundImage", environmentConfig.ui.assets.callingBackgroundImageDefault)

    override val createGroupImage
        get() = configCatProxy.getHttpsUrl("createGroupImage", environmentConfig.ui.assets.createGroupImageDefault)

    override val emptyGroupsImage1
        get() = configCatProxy.getHttpsUrl("emptyGroupsImage1", environmentConfig.ui.assets.emptyGroupsImage1Default)

    override val emptyGroupsImage2
        get() = configCatProxy.getHttpsUrl("emptyGroupsImage2", environmentConfig.ui.assets.emptyGroupsImage2Default)

    override val noFriendRequestsImage
        get() = configCatProxy.getHttpsUrl("noFriendRequestsImage", environmentConfig.ui.assets.noFriendRequestsImageDefault)

    override val noFriendsImage
        get() = configCatProxy.getHttpsUrl("noFriendsImage", environmentConfig.ui.assets.noFriendsImageDefault)

    override val technicalDifficultiesImage
        get() = configCatProxy.getHttpsUrl("technicalDifficultiesImage", environmentConfig.ui.assets.technicalDifficultiesImageDefault)

    override val youTubeSearchStart
        get() = configCatProxy.getHttpsUrl("youTubeSearchStart", environmentConfig.ui.assets.youTubeSearchStart)

    override val youTubeSearchNoResults
        get() = configCatProxy.getHttpsUrl("youTubeSearchNoResults", environmentConfig.ui.assets.youTubeSearchNoResults)

    override val youTubeSearchBackground
        get() = configCatProxy.getHttpsUrl("youTubeSearchBackground", environmentConfig.ui.assets.youTubeSearchBackground)

    override val youTubeSuggestionsBackground
        get() = configCatProxy.getHttpsUrl("youTubeSuggestionsBackground", environmentConfig.ui.assets.youTubeSuggestionsBackground)

    override val templateNewbieImage
        get() = configCatProxy.getHttpsUrl("templateNewbieImage", environmentConfig.ui.assets.templateNewbieImageDefault)

    override val templateSurpriseImage
        get() = configCatProxy.getHttpsUrl("templateSurpriseImage", environmentConfig.ui.assets.templateSurpriseImageDefault)

    override val templateBuildImage
        get() = configCatProxy.getHttpsUrl("templateBuildImage", environmentConfig.ui.assets.templateBuildImageDefault)

    override val createGroupHeaderImage
        get() = configCatProxy.getHttpsUrl("createGroupHeaderImage", environmentConfig.ui.assets.createGroupHeaderImageDefault)

    override val createGroupSizzleImage
        get() = configCatProxy.getHttpsUrl("createGroupSizzleImage", environmentConfig.ui.assets.createGroupSizzleImageDefault)

    override val groupsFeedbackSuccess
        get() = configCatProxy.getHttpsUrl("groupsFeedbackSuccess", environmentConfig.ui.assets.groupsFeedbackSuccess)

    /**
     * The remote key is webRtcStatsConfig rather than the property name, so the key string and the
     * flag name have to be kept in step by hand.
     */
    override val webRtcStats: EnvironmentConfig.WebRtcConfig.Stats
        get() = configCatProxy.get("webRtcStatsConfig", WebRtcStatsConfig.serializer())?.toCore() ?: environmentConfig.webRtc.statsDefault
}
