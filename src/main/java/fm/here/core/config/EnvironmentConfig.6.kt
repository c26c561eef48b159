package fm.here.core.config

import android.os.Parcel
import android.os.Parcelable
import fm.here.core.data.BoardId
import fm.here.core.data.HttpsUrl

// This file shows part 6 of 9 of the EnvironmentConfig class. It holds the nested UI configuration types,
// their stored values, and their parcel reading and writing.
// Members used here that are declared in other parts:
//   class SoundEffectsConfig : Parcelable
//   class Creator : Parcelable.Creator<EnvironmentConfig>
class EnvironmentConfig : Parcelable {

    companion object {
        val EMPTY: EnvironmentConfig = EnvironmentConfig()

        @JvmField
        val CREATOR: Parcelable.Creator<EnvironmentConfig> = Creator()
    }

    data class UiConfig(
        val assets: Assets,
        private val caching: Caching,
        val lobbyBackground: LobbyBackgroundConfig,
        val thinking: BoardId,
        val capture: BoardId,
        val closeConfirmationMessage: String,
        val soundEffects: SoundEffectsConfig,
        val helpUrl: HttpsUrl,
        val version: Int,
    ) : Parcelable {
        data class LobbyBackgroundConfig(
            val backgrounds: List<HttpsUrl>,
        ) : Parcelable {
            /**
             * 0 declares that no file descriptors are written into the parcel.
             */
            override fun describeContents(): Int = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                // The count goes first so the creator knows how many urls follow. An empty list
                // writes only 0 and no urls.
                dest.writeInt(backgrounds.size)
                backgrounds.forEach { it.writeToParcel(dest, flags) }
            }

            companion object {
                /**
                 * EMPTY and Default both hold an empty list, so as data class values they compare
                 * equal.
                 */
                val EMPTY = LobbyBackgroundConfig(emptyList())

                val Default = LobbyBackgroundConfig(emptyList())

                @JvmField
                val CREATOR: Parcelable.Creator<LobbyBackgroundConfig> = Creator()
            }

            class Creator : Parcelable.Creator<LobbyBackgroundConfig> {
                override fun createFromParcel(source: Parcel): LobbyBackgroundConfig {
                    // A negative count makes the ArrayList constructor throw
                    // IllegalArgumentException. With a count of 0 the list stays empty and nothing
                    // more is read.
                    val size = source.readInt()
                    val backgrounds = ArrayList<HttpsUrl>(size)
                    repeat(size) { backgrounds.add(HttpsUrl.CREATOR.createFromParcel(source)) }
                    return LobbyBackgroundConfig(backgrounds)
                }

                /**
                 * The slots start null and are filled by the caller.
                 */
                override fun newArray(size: Int): Array<LobbyBackgroundConfig?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int = 0

        /**
         * Fields are written positionally with no tags, so this order must match
         * UiConfig.Creator.createFromParcel exactly. Adding, removing or reordering a field here
         * without the same change there shifts every later read onto the wrong bytes.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            assets.writeToParcel(dest, flags)
            // caching is private but is still written, so it survives a parcel round trip.
            caching.writeToParcel(dest, flags)
            lobbyBackground.writeToParcel(dest, flags)
            thinking.writeToParcel(dest, flags)
            capture.writeToParcel(dest, flags)
            dest.writeString(closeConfirmationMessage)
            soundEffects.writeToParcel(dest, flags)
            helpUrl.writeToParcel(dest, flags)
            dest.writeInt(version)
        }

        data class Caching(
            val avatarImageCacheDir: String,
            val avatarImageCacheMegs: Int,
            val imageCacheDir: String,
            val imageCacheMegs: Int,
            val pickerImageCacheDir: String,
            val pickerImageCacheMegs: Int,
            val uiImageCacheDir: String,
            val uiImageCacheMegs: Int,
        ) : Parcelable {
            override fun describeContents(): Int = 0

            /**
             * Strings and ints alternate in declaration order. Caching.Creator must read them with
             * the same types in the same order.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(avatarImageCacheDir)
                dest.writeInt(avatarImageCacheMegs)
                dest.writeString(imageCacheDir)
                dest.writeInt(imageCacheMegs)
                dest.writeString(pickerImageCacheDir)
                dest.writeInt(pickerImageCacheMegs)
                dest.writeString(uiImageCacheDir)
                dest.writeInt(uiImageCacheMegs)
            }

            companion object {
                /**
                 * Every directory is an empty string and every size is 0.
                 */
                val EMPTY: Caching =
                    Caching(
                        "",
                        0,
                        "",
                        0,
                        "",
                        0,
                        "",
                        0,
                    )

                @JvmField
                val CREATOR: Parcelable.Creator<Caching> = Creator()
            }

            class Creator : Parcelable.Creator<Caching> {
                override fun createFromParcel(source: Parcel): Caching {
                    // The !! throws NullPointerException if the parcel holds null at this
                    // position. The fields are non-null Strings, so a matching writeToParcel never
                    // writes null here.
                    val avatarImageCacheDir = source.readString()!!
                    val avatarImageCacheMegs = source.readInt()
                    val imageCacheDir = source.readString()!!
                    val imageCacheMegs = source.readInt()
                    val pickerImageCacheDir = source.readString()!!
                    val pickerImageCacheMegs = source.readInt()
                    val uiImageCacheDir = source.readString()!!
                    val uiImageCacheMegs = source.readInt()
                    return Caching(
                        avatarImageCacheDir,
                        avatarImageCacheMegs,
                        imageCacheDir,
                        imageCacheMegs,
                        pickerImageCacheDir,
                        pickerImageCacheMegs,
                        uiImageCacheDir,
                        uiImageCacheMegs,
                    )
                }

                override fun newArray(size: Int): Array<Caching?> {
                    return arrayOfNulls(size)
                }
            }
        }

        data class Assets(
            val achievement: HttpsUrl,
            val achievementBadge: HttpsUrl,
            val achievementBar: HttpsUrl,
            val achievementsCanvasLayout: HttpsUrl,
            val background: HttpsUrl,
            val backgrounds: HttpsUrl,
            val careerButtonBackground: HttpsUrl,
            val applicationImages: HttpsUrl,
            val colors: HttpsUrl,
            val components: HttpsUrl,
            val currentTraining: HttpsUrl,
            val levels: HttpsUrl,
            val packaged: HttpsUrl,
            val ranks: HttpsUrl,
            val styles: HttpsUrl,
            val repertoireCapture: HttpsUrl,
            val extra: HttpsUrl,
        ) : Parcelable {
            override fun describeContents(): Int = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                achievement.writeToParcel(dest, flags)
                achievementBadge.writeToParcel(dest, flags)
                achievementBar.writeToParcel(dest, flags)
                achievementsCanvasLayout.writeToParcel(dest, flags)
                background.writeToParcel(dest, flags)
                backgrounds.writeToParcel(dest, flags)
                careerButtonBackground.writeToParcel(dest, flags)
                applicationImages.writeToParcel(dest, flags)
                colors.writeToParcel(dest, flags)
                components.writeToParcel(dest, flags)
                currentTraining.writeToParcel(dest, flags)
                levels.writeToParcel(dest, flags)
                packaged.writeToParcel(dest, flags)
                ranks.writeToParcel(dest, flags)
                styles.writeToParcel(dest, flags)
                repertoireCapture.writeToParcel(dest, flags)
                extra.writeToParcel(dest, flags)
            }

            /**
             * All seventeen fields are HttpsUrl, so reading them in the wrong order still compiles
             * and silently assigns one url to another field, such as background and backgrounds
             * swapping. The order must mirror Assets.writeToParcel.
             */
            class Creator : Parcelable.Creator<Assets> {
                override fun createFromParcel(source: Parcel): Assets {
                    val achievement = HttpsUrl.CREATOR.createFromParcel(source)
                    val achievementBadge = HttpsUrl.CREATOR.createFromParcel(source)
                    val achievementBar = HttpsUrl.CREATOR.createFromParcel(source)
                    val achievementsCanvasLayout = HttpsUrl.CREATOR.createFromParcel(source)
                    val background = HttpsUrl.CREATOR.createFromParcel(source)
                    val backgrounds = HttpsUrl.CREATOR.createFromParcel(source)
                    val careerButtonBackground = HttpsUrl.CREATOR.createFromParcel(source)
                    val applicationImages = HttpsUrl.CREATOR.createFromParcel(source)
                    val colors = HttpsUrl.CREATOR.createFromParcel(source)
                    val components = HttpsUrl.CREATOR.createFromParcel(source)
                    val currentTraining = HttpsUrl.CREATOR.createFromParcel(source)
                    val levels = HttpsUrl.CREATOR.createFromParcel(source)
                    val packaged = HttpsUrl.CREATOR.createFromParcel(source)
                    val ranks = HttpsUrl.CREATOR.createFromParcel(source)
                    val styles = HttpsUrl.CREATOR.createFromParcel(source)
                    val repertoireCapture = HttpsUrl.CREATOR.createFromParcel(source)
                    val extra = HttpsUrl.CREATOR.createFromParcel(source)
                    return Assets(
                        achievement,
                        achievementBadge,
                        achievementBar,
                        achievementsCanvasLayout,
                        background,
                        backgrounds,
                        careerButtonBackground,
                        applicationImages,
                        colors,
                        components,
                        currentTraining,
                        levels,
                        packaged,
                        ranks,
                        styles,
                        repertoireCapture,
                        extra,
                    )
                }

                override fun newArray(size: Int): Array<Assets?> {
                    return arrayOfNulls(size)
                }
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Assets> = Creator()
            }
        }

        companion object {
            /**
             * Assets has no EMPTY of its own, so this fills all seventeen urls with
             * HttpsUrl.EMPTY. The board ids are set to BEGINNER_THINK and CAPTURE_CHAMPION rather
             * than to empty values.
             */
            val EMPTY: UiConfig =
                UiConfig(
                    Assets(
                        HttpsUrl.Companion.EMPTY,
                        HttpsUrl.Companion.EMPTY,
                        HttpsUrl.Companion.EMPTY,
                        HttpsUrl.Companion.EMPTY,
                        HttpsUrl.Companion.EMPTY,
                        HttpsUrl.Companion.EMPTY,
                        HttpsUrl.Companion.EMPTY,
                        HttpsUrl.Companion.EMPTY,
                        HttpsUrl.Companion.EMPTY,
                        HttpsUrl.Companion.EMPTY,
                        HttpsUrl.Companion.EMPTY,
                        HttpsUrl.Companion.EMPTY,
                        HttpsUrl.Companion.EMPTY,
                        HttpsUrl.Companion.EMPTY,
                        HttpsUrl.Companion.EMPTY,
                        HttpsUrl.Companion.EMPTY,
                        HttpsUrl.Companion.EMPTY,
                    ),
                    Caching.EMPTY,
                    LobbyBackgroundConfig.EMPTY,
                    fm.here.core.data.BoardId.Companion.BEGINNER_THINK,
                    fm.here.core.data.BoardId.Companion.CAPTURE_CHAMPION,
                    "",
                    SoundEffectsConfig.EMPTY,
                    fm.here.core.data.HttpsUrl.Companion.EMPTY,
                    0,
                )

            @JvmField
            val CREATOR: Parcelable.Creator<UiConfig> = Creator()
        }

        class Creator : Parcelable.Creator<UiConfig>{
            /**
             * Reads in the same order writeToParcel writes: assets, caching, lobby backgrounds,
             * the two board ids, the close message, sound effects, help url, then version. Each
             * nested creator consumes exactly what its own writeToParcel produced.
             */
            override fun createFromParcel(source: Parcel): UiConfig {
                val assets = Assets.CREATOR.createFromParcel(source)
                val caching = Caching.CREATOR.createFromParcel(source)
                val lobbyBackground = LobbyBackgroundConfig.CREATOR.createFromParcel(source)
                val thinking = fm.here.core.data.BoardId.CREATOR.createFromParcel(source)
                val capture = fm.here.core.data.BoardId.CREATOR.createFromParcel(source)
                // The !! throws if a null string sits at this position. A parcel written by
                // writeToParcel always has the non-null message here.
                val closeConfirmationMessage = source.readString()!!
                val soundEffects = SoundEffectsConfig.CREATOR.createFromParcel(source)
                val helpUrl = fm.here.core.data.HttpsUrl.CREATOR.createFromParcel(source)
                // version was written last, so it is read last, after every nested object.
                val version = source.readInt()
                return UiConfig(
                    assets,
                    caching,
                    lobbyBackground,
                    thinking,
                    capture,
                    closeConfirmationMessage,
                    soundEffects,
                    helpUrl,
                    version,
                )
            }

            override fun newArray(size: Int): Array<UiConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
// end fm/here/core/config/EnvironmentConfig.kt
}
