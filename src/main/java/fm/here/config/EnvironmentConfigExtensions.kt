/*
 * Converts one EnvironmentConfig into the separate config objects used by the API, media, UI and
 * WebRTC layers, copying fields across and converting URL values with toApi or toUri. The media,
 * UI and WebRTC converters also take a DynamicConfig. Its values either override the environment
 * (the Snap lens group id) or supply what the environment lacks (UI assets, lobby backgrounds,
 * sound effects, WebRTC stats, the video count limit). Private helpers below map the nested types
 * one field at a time. The functions keep no state and can be called in any order.
 */
package fm.here.config

import fm.here.api.config.Config
import fm.here.base.data.BuildConfig
import fm.here.core.config.DynamicConfig
import fm.here.core.config.EnvironmentConfig
import fm.here.core.config.FeatureFlags
import fm.here.core.data.toApi
import fm.here.core.data.toUri
import fm.here.design.media.MediaSource
import fm.here.media.config.Config as MediaConfig
import fm.here.uicore.config.Config as UiConfig
import fm.here.webrtc.config.Config as WebRtcConfig

/**
 * Most URL fields pass through toApi, while socket path, namespace, timeouts and API keys are
 * copied unchanged. firebaseOptions stays null when the environment has none, because the safe
 * call skips the conversion.
 */
fun EnvironmentConfig.toApi() = Config(
    baseUrl = api.baseUrl.toApi(),
    socketOrigin = api.socketOrigin.toApi(),
    socketPath = api.socketPath,
    socketNamespace = api.socketNamespace,
    baseFunctionsUrl = api.baseFunctionsUrl.toApi(),
    connectTimeout = api.connectTimeout,
    discordApiUrl = api.discordApiUrl.toApi(),
    readTimeout = api.readTimeout,
    firebaseOptions = api.firebaseOptions?.toApi(),
    giphyApiKey = api.giphyApiKey,
    giphyBaseUrl = api.giphyBaseUrl.toApi(),
    imageSizes = imageSizes.toApi(),
    typesenseApiKey = api.typesenseApiKey,
    typesenseBaseUrl = api.typesenseBaseUrl.toApi(),
    youTubeApiKey = api.youTubeApiKey,
    youTubeSearchBaseUrl = api.youTubeSearchBaseUrl.toApi()
)

/**
 * A non-null snapLensGroupId in the dynamic config wins over the environment's. For example,
 * dynamic "x" with environment "y" gives "x", while dynamic null gives "y". The preview URL is
 * passed on as its stringValue rather than converted to a URI.
 */
fun EnvironmentConfig.toMedia(dynamicConfig: DynamicConfig) = MediaConfig(
    snapApiKey = media.snapApiKey,
    snapLensGroupId = dynamicConfig.snapLensGroupId ?: media.snapLensGroupId,
    snapLensPreviewUrl = media.snapLensPreviewUrl.stringValue,
    videoCacheDir = media.videoCacheDir,
    videoCacheMegs = media.videoCacheMegs
)

/**
 * The receiver supplies caching, room and board ids, player path and website URL. The
 * environmentConfig parameter alone decides assets and the environment name; the media count limit
 * comes from the dynamic config. When isRevived is true, Assets.EMPTY is used and no dynamic asset
 * URL is read.
 */
fun EnvironmentConfig.toUi(
    buildConfig: BuildConfig,
    dynamicConfig: DynamicConfig,
    environmentConfig: EnvironmentConfig,
    featureFlags: FeatureFlags
) = UiConfig(
    assets = if (environmentConfig.isRevived) UiConfig.Assets.EMPTY else UiConfig.Assets(
        callingBackground = MediaSource.Remote(
            dynamicConfig.callingBackgroundImage.toUri(),
            MediaSource.AssetType.UiAsset
        ),
        createGroupImage = MediaSource.Remote(
            dynamicConfig.createGroupImage.toUri(),
            MediaSource.AssetType.UiAsset
        ),
        createGroupHeaderImage = MediaSource.Remote(
            dynamicConfig.createGroupHeaderImage.toUri(),
            MediaSource.AssetType.UiAsset
        ),
        createGroupSizzleImage = MediaSource.Remote(
            dynamicConfig.createGroupSizzleImage.toUri(),
            MediaSource.AssetType.UiAsset
        ),
        emptyGroupsImage1 = MediaSource.Remote(
            dynamicConfig.emptyGroupsImage1.toUri(),
            MediaSource.AssetType.UiAsset
        ),
        emptyGroupsImage2 = MediaSource.Remote(
            dynamicConfig.emptyGroupsImage2.toUri(),
            MediaSource.AssetType.UiAsset
        ),
        groupsFeedbackSuccess = dynamicConfig.groupsFeedbackSuccess?.toUri()?.let {
            // groupsFeedbackSuccess is the only optional asset in this block. A null dynamic value
            // leaves the field null instead of being wrapped in MediaSource.Remote, while every
            // other asset here is wrapped unconditionally.
            MediaSource.Remote(it, MediaSource.AssetType.UiAsset)
        },
        noFriendRequestsImage = MediaSource.Remote(
            dynamicConfig.noFriendRequestsImage.toUri(),
            MediaSource.AssetType.UiAsset
        ),
        noFriendsImage = MediaSource.Remote(
            dynamicConfig.noFriendsImage.toUri(),
            MediaSource.AssetType.UiAsset
        ),
        technicalDifficultiesImage = MediaSource.Remote(
            dynamicConfig.technicalDifficultiesImage.toUri(),
            MediaSource.AssetType.UiAsset
        ),
        templateBuildImage = MediaSource.Remote(
            dynamicConfig.templateBuildImage.toUri(),
            MediaSource.AssetType.UiAsset
        ),
        templateNewbieImage = MediaSource.Remote(
            dynamicConfig.templateNewbieImage.toUri(),
            MediaSource.AssetType.UiAsset
        ),
        templateSurpriseImage = MediaSource.Remote(
            dynamicConfig.templateSurpriseImage.toUri(),
            MediaSource.AssetType.UiAsset
        ),
        youTubeSearchBackground = MediaSource.Remote(
            dynamicConfig.youTubeSearchBackground.toUri(),
            MediaSource.AssetType.UiAsset
        ),
        youTubeSearchNoResults = MediaSource.Remote(
            dynamicConfig.youTubeSearchNoResults.toUri(),
            MediaSource.AssetType.UiAsset
        ),
        youTubeSearchStart = MediaSource.Remote(
            dynamicConfig.youTubeSearchStart.toUri(),
            MediaSource.AssetType.UiAsset
        ),
        youTubeSuggestionsBackground = MediaSource.Remote(
            dynamicConfig.youTubeSuggestionsBackground.toUri(),
            MediaSource.AssetType.UiAsset
        )
    ),
    caching = UiConfig.Caching(
        avatarImageCacheDir = ui.caching.avatarImageCacheDir,
        avatarImageCacheMegs = ui.caching.avatarImageCacheMegs,
        imageCacheDir = ui.caching.imageCacheDir,
        imageCacheMegs = ui.caching.imageCacheMegs,
        pickerImageCacheDir = ui.caching.pickerImageCacheDir,
        pickerImageCacheMegs = ui.caching.pickerImageCacheMegs,
        uiImageCacheDir = ui.caching.uiImageCacheDir,
        uiImageCacheMegs = ui.caching.uiImageCacheMegs
    ),
    lobbyBackgroundConfig = let {
        // The default background is the first lobby background, so it repeats backgrounds[0]. For
        // example, backgrounds [a, b] give defaultBackground a. An empty list gives no backgrounds
        // and a null default background rather than an index error.
        UiConfig.LobbyBackgroundConfig(
            backgrounds = dynamicConfig.lobbyBackgroundConfig.backgrounds.map { url ->
                MediaSource.Remote(url.toUri(), MediaSource.AssetType.UiAsset)
            },
            defaultBackground = dynamicConfig.lobbyBackgroundConfig.backgrounds.getOrNull(0)
                ?.let {
                    // The default is built from the raw URL list, not taken from the mapped
                    // backgrounds list. As a result, toUri runs on the first URL a second time,
                    // with the same UiAsset type.
                    MediaSource.Remote(it.toUri(), MediaSource.AssetType.UiAsset)
                }
        )
    },
    newbieRoomId = ui.newbieRoomId.token,
    onboardingRoomId = ui.onboardingBoardId.token,
    mediaPlayerPath = ui.mediaPlayerPath,
    soundEffects = dynamicConfig.soundEffects.run {
        // run makes the dynamic sound effects the receiver, so each name below reads from
        // dynamicConfig.soundEffects. Every effect is optional, and a null URL stays null instead
        // of being converted.
        UiConfig.SoundEffects(
            inviteReceived = inviteReceived?.toUri(),
            messageReceived = messageReceived?.toUri(),
            roomAddItem = roomAddItem?.toUri(),
            roomJoin = roomJoin?.toUri(),
            roomLeave = roomLeave?.toUri(),
            roomMessage = roomMessage?.toUri(),
            roomTrash = roomTrash?.toUri(),
            roomWaitlist = roomWaitlist?.toUri(),
            userCardFanOut = userCardFanOut?.toUri(),
            voiceNoteRecorded = voiceNoteRecorded?.toUri()
        )
    },
    websiteUrl = ui.websiteUrl.stringValue,
    welcomeEnvironmentName = environmentConfig.displayName.takeIf {
        // The name is kept when any one condition holds: a debug build, a non-production
        // environment, or the showAdvancedEnvironment flag set. Otherwise welcomeEnvironmentName
        // is null. For example, a release build on production with the flag off yields null, while
        // the same build on a non-production environment yields its displayName.
        buildConfig.isDebug || !environmentConfig.isProduction || featureFlags.showAdvancedEnvironment.value
    },
    videoCountLimit = dynamicConfig.videoCountLimit
)

/**
 * Retry, ping, timeout and stats-interval settings are copied unchanged from the environment's
 * WebRTC section. ICE servers come from the environment through a helper. The bitrate thresholds
 * in stats come from the dynamic config's webRtcStats, not from the environment.
 */
fun EnvironmentConfig.toWebRtc(dynamicConfig: DynamicConfig) = WebRtcConfig(
    backgroundPlaybackTimeout = webRtc.backgroundPlaybackTimeout,
    retryCount = webRtc.retryCount,
    retryInterval = webRtc.retryInterval,
    pingInterval = webRtc.pingInterval,
    connectTimeout = webRtc.connectTimeout,
    readTimeout = webRtc.readTimeout,
    statsUpdateInterval = webRtc.statsUpdateInterval,
    videoServerUrlPattern = webRtc.videoServerUrlPattern,
    iceServers = webRtc.iceServers.toWebRtc(),
    stats = dynamicConfig.webRtcStats.toWebRtc()
)

/**
 * A field-for-field copy of the Firebase settings. No value is checked or defaulted here, so
 * whatever the environment holds reaches the API layer as it is.
 */
private fun EnvironmentConfig.ApiConfig.FirebaseOptions.toApi() = Config.FirebaseOptions(
    applicationId = applicationId,
    projectId = projectId,
    apiKey = apiKey,
    authDomain = authDomain,
    databaseUrl = databaseUrl,
    storageBucket = storageBucket
)

/**
 * Carries the three image size values across without reordering or validation.
 */
private fun EnvironmentConfig.ImageSizes.toApi() =
    Config.ImageSizes(large = large, medium = medium, small = small)

/**
 * Converts each ICE server in list order; an empty list gives an empty list.
 */
private fun List<EnvironmentConfig.WebRtcConfig.IceServer>.toWebRtc() = map { it.toWebRtc() }

/**
 * Keeps outgoing and incoming thresholds separate, each with its own running-average count.
 * Outgoing has only video thresholds, while incoming has both video and audio thresholds.
 */
private fun EnvironmentConfig.WebRtcConfig.Stats.toWebRtc() = WebRtcConfig.Stats(
    outCriticalVideoBitrate = outCriticalVideoBitrate,
    outPoorVideoBitrate = outPoorVideoBitrate,
    outRunningAverageCount = outRunningAverageCount,
    inCriticalVideoBitrate = inCriticalVideoBitrate,
    inPoorVideoBitrate = inPoorVideoBitrate,
    inCriticalAudioBitrate = inCriticalAudioBitrate,
    inPoorAudioBitrate = inPoorAudioBitrate,
    inRunningAverageCount = inRunningAverageCount
)

/**
 * A server without a credential keeps a null credential. Only servers that have one get a
 * converted username and password.
 */
private fun EnvironmentConfig.WebRtcConfig.IceServer.toWebRtc() =
    WebRtcConfig.IceServer(uri = uri, credential = credential?.toWebRtc())

/**
 * Copies both fields unchanged; nothing is trimmed or checked.
 */
private fun EnvironmentConfig.WebRtcConfig.IceServer.Credential.toWebRtc() =
    WebRtcConfig.IceServer.Credential(username = username, password = password)
