package fm.here.core.config

import android.os.Parcel
import android.os.Parcelable
import fm.here.core.data.HttpsUrl
import fm.here.core.parceler.DurationParceler
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

data class EnvironmentConfig(
    val environmentId: EnvironmentId,
    val debug: Boolean,
    val buildCode: String,
    val api: ApiConfig,
    val configCat: ConfigCatConfig,
    val betaUserList: Set<String>,
    val krispSdkSupportedDevices: Set<String>,
    val iterableApiKey: String?,
    val imageSizes: ImageSizes,
    val media: MediaConfig,
    val forcedLoggingWebhooks: Set<String>,
    val bugReportsTo: String,
    val oauthRedirectUrl: HttpsUrl?,
    val ui: UiConfig,
    val webRtc: WebRtcConfig,
    val reactionRateLimitEnabled: Boolean
) : Parcelable {
    data class WebRtcConfig(
        val fingerprintWaitingTimeout: Duration,
        val maxLocalVideoFps: Int,
        val iceDisconnectedTimeout: Duration,
        val iceFailedTimeout: Duration,
        val iceMobilityTimeout: Duration,
        val iceKeepaliveTimeout: Duration,
        val iceKeepaliveInterval: Duration,
        val fingerprintFormat: String,
        val configuredIceServers: List<IceServer>,
        val stats: Stats
    ) : Parcelable {
        data class Stats(
            val outCriticalVideoBitrate: Int,
            val outPoorVideoBitrate: Int,
            val outRunningAverageCount: Int,
            val inCriticalVideoBitrate: Int,
            val inPoorVideoBitrate: Int,
            val inCriticalAudioBitrate: Int,
            val inPoorAudioBitrate: Int,
            val inRunningAverageCount: Int
        ) : Parcelable {
            companion object {
                val EMPTY = Stats(0, 0, 0, 0, 0, 0, 0, 0)
                @JvmField
                val CREATOR: Parcelable.Creator<Stats> = object : Parcelable.Creator<Stats> {
                    override fun createFromParcel(source: Parcel): Stats {
                        return Stats(
                            outCriticalVideoBitrate = source.readInt(),
                            outPoorVideoBitrate = source.readInt(),
                            outRunningAverageCount = source.readInt(),
                            inCriticalVideoBitrate = source.readInt(),
                            inPoorVideoBitrate = source.readInt(),
                            inCriticalAudioBitrate = source.readInt(),
                            inPoorAudioBitrate = source.readInt(),
                            inRunningAverageCount = source.readInt()
                        )
                    }

                    override fun newArray(size: Int): Array<Stats?> {
                        return arrayOfNulls<Stats>(size)
                    }
                }
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * The eight ints are written in declaration order, which Stats.CREATOR reads back one
             * to one.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(outCriticalVideoBitrate)
                dest.writeInt(outPoorVideoBitrate)
                dest.writeInt(outRunningAverageCount)
                dest.writeInt(inCriticalVideoBitrate)
                dest.writeInt(inPoorVideoBitrate)
                dest.writeInt(inCriticalAudioBitrate)
                dest.writeInt(inPoorAudioBitrate)
                dest.writeInt(inRunningAverageCount)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The field order here is the contract for WebRtcConfig.CREATOR. Durations go through
         * DurationParceler so that write and create stay symmetric.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(DurationParceler) { fingerprintWaitingTimeout.write(dest, flags) }
            dest.writeInt(maxLocalVideoFps)
            with(DurationParceler) {
                iceDisconnectedTimeout.write(dest, flags)
                iceFailedTimeout.write(dest, flags)
                iceMobilityTimeout.write(dest, flags)
                iceKeepaliveTimeout.write(dest, flags)
                iceKeepaliveInterval.write(dest, flags)
            }
            dest.writeString(fingerprintFormat)
            // The server count comes first so the reader knows how many IceServer records follow.
            // An empty list writes just 0.
            dest.writeInt(configuredIceServers.size)
            for (server in configuredIceServers) {
                server.writeToParcel(dest, flags)
            }
            // Stats are written last, so createFromParcel must read them after all ICE servers.
            stats.writeToParcel(dest, flags)
        }

        companion object {
            /**
             * An all-zero placeholder that still parcels cleanly. Its empty fingerprint format and
             * empty server list round-trip without nulls.
             */
            val EMPTY = WebRtcConfig(
                fingerprintWaitingTimeout = 0.seconds,
                maxLocalVideoFps = 0,
                iceDisconnectedTimeout = 0.seconds,
                iceFailedTimeout = 0.seconds,
                iceMobilityTimeout = 0.seconds,
                iceKeepaliveTimeout = 0.seconds,
                iceKeepaliveInterval = 0.seconds,
                fingerprintFormat = "",
                configuredIceServers = emptyList(),
                stats = Stats.EMPTY
            )
            @JvmField
            val CREATOR: Parcelable.Creator<WebRtcConfig> =
                object : Parcelable.Creator<WebRtcConfig> {
                    override fun createFromParcel(parcel: Parcel): WebRtcConfig {
                        return WebRtcConfig(
                            fingerprintWaitingTimeout = DurationParceler.create(parcel),
                            maxLocalVideoFps = parcel.readInt(),
                            iceDisconnectedTimeout = DurationParceler.create(parcel),
                            iceFailedTimeout = DurationParceler.create(parcel),
                            iceMobilityTimeout = DurationParceler.create(parcel),
                            iceKeepaliveTimeout = DurationParceler.create(parcel),
                            iceKeepaliveInterval = DurationParceler.create(parcel),
                            fingerprintFormat = parcel.readString()!!,
                            configuredIceServers = List(parcel.readInt()) {
                                // Runs once per counted server, consuming the records in the order
                                // they were written.
                                IceServer.CREATOR.createFromParcel(parcel)
                            },
                            stats = Stats.CREATOR.createFromParcel(parcel)
                        )
                    }

                    override fun newArray(size: Int): Array<WebRtcConfig?> {
                        return arrayOfNulls<WebRtcConfig>(size)
                    }
                }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in a fixed order that createFromParcel reads back field for field, so any
     * new or reordered field must change both sides at the same position. Otherwise every later
     * read takes the wrong bytes.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        environmentId.writeToParcel(dest, flags)
        dest.writeInt(if (debug) 1 else 0)
        dest.writeString(buildCode)
        api.writeToParcel(dest, flags)
        configCat.writeToParcel(dest, flags)
        dest.writeInt(betaUserList.size)
        for (user in betaUserList) {
            dest.writeString(user)
        }
        dest.writeInt(krispSdkSupportedDevices.size)
        for (device in krispSdkSupportedDevices) {
            dest.writeString(device)
        }
        // writeString accepts null, so a missing key survives the round trip.
        dest.writeString(iterableApiKey)
        imageSizes.writeToParcel(dest, flags)
        media.writeToParcel(dest, flags)
        dest.writeInt(forcedLoggingWebhooks.size)
        for (webhook in forcedLoggingWebhooks) {
            dest.writeString(webhook)
        }
        dest.writeString(bugReportsTo)
        // A leading 0 marks a missing redirect URL, 1 a present one
        if (oauthRedirectUrl == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            oauthRedirectUrl.writeToParcel(dest, flags)
        }
        ui.writeToParcel(dest, flags)
        webRtc.writeToParcel(dest, flags)
        dest.writeInt(if (reactionRateLimitEnabled) 1 else 0)
    }

    companion object {
        /**
         * A placeholder that satisfies every non-null field. Only the build code comes from the
         * running build.
         */
        val EMPTY = EnvironmentConfig(
            environmentId = EnvironmentId.NULL,
            debug = false,
            buildCode = BuildConfig.VERSION_NAME,
            api = ApiConfig.EMPTY,
            configCat = ConfigCatConfig("EMPTY"),
            betaUserList = emptySet(),
            krispSdkSupportedDevices = emptySet(),
            iterableApiKey = null,
            imageSizes = ImageSizes.EMPTY,
            media = MediaConfig.EMPTY,
            forcedLoggingWebhooks = emptySet(),
            bugReportsTo = "bugs@company.example",
            oauthRedirectUrl = null,
            ui = UiConfig.EMPTY,
            webRtc = WebRtcConfig.EMPTY,
            reactionRateLimitEnabled = false
        )
        @JvmField
        val CREATOR: Parcelable.Creator<EnvironmentConfig> =
            object : Parcelable.Creator<EnvironmentConfig> {
                // Mirrors writeToParcel step for step. A mismatch here does not fail at once but
                // shifts every later field.
                override fun createFromParcel(source: Parcel): EnvironmentConfig {
                    val environmentId = EnvironmentId.CREATOR.createFromParcel(source)
                    // Booleans travel as ints, 1 for true and 0 for false. Any nonzero value reads
                    // back as true.
                    val debug = source.readInt() != 0
                    val buildCode = source.readString()!!
                    val api = ApiConfig.CREATOR.createFromParcel(source)
                    val configCat = ConfigCatConfig.CREATOR.createFromParcel(source)
                    // Each set is sent as a count followed by that many strings. A count of 0
                    // gives an empty set.
                    val betaUserListSize = source.readInt()
                    // LinkedHashSet keeps the order the strings were written in, and is sized up
                    // front from the count. Two equal strings in the parcel would collapse into
                    // one entry.
                    val betaUserList = LinkedHashSet<String>(betaUserListSize)
                    for (i in 0 until betaUserListSize) {
                        // Writing a null entry would make this read throw, since the entry is
                        // unwrapped with !!.
                        betaUserList.add(source.readString()!!)
                    }
                    val krispSdkSupportedDevicesSize = source.readInt()
                    val krispSdkSupportedDevices = LinkedHashSet<String>(krispSdkSupportedDevicesSize)
                    for (i in 0 until krispSdkSupportedDevicesSize) {
                        krispSdkSupportedDevices.add(source.readString()!!)
                    }
                    // Read without !! because this is the only nullable string. A null written
                    // here comes back as null.
                    val iterableApiKey = source.readString()
                    val imageSizes = ImageSizes.CREATOR.createFromParcel(source)
                    val media = MediaConfig.CREATOR.createFromParcel(source)
                    val forcedLoggingWebhooksSize = source.readInt()
                    val forcedLoggingWebhooks = LinkedHashSet<String>(forcedLoggingWebhooksSize)
                    for (i in 0 until forcedLoggingWebhooksSize) {
                        forcedLoggingWebhooks.add(source.readString()!!)
                    }
                    val bugReportsTo = source.readString()!!
                    // Only 0 means absent. Any other marker value is taken as present, and a URL
                    // is read next.
                    val oauthRedirectUrl =
                        if (source.readInt() == 0) null else HttpsUrl.CREATOR.createFromParcel(source)
                    val ui = UiConfig.CREATOR.createFromParcel(source)
                    // The nested config reads its own fields in its own order, which must match
                    // its writeToParcel.
                    val webRtc = WebRtcConfig.CREATOR.createFromParcel(source)
                    val reactionRateLimitEnabled = source.readInt() != 0
                    return EnvironmentConfig(
                        environmentId,
                        debug,
                        buildCode,
                        api,
                        configCat,
                        betaUserList,
                        krispSdkSupportedDevices,
                        iterableApiKey,
                        imageSizes,
                        media,
                        forcedLoggingWebhooks,
                        bugReportsTo,
                        oauthRedirectUrl,
                        ui,
                        webRtc,
                        reactionRateLimitEnabled
                    )
                }

                override fun newArray(size: Int): Array<EnvironmentConfig?> {
                    return arrayOfNulls<EnvironmentConfig>(size)
                }
            }
    }
}
