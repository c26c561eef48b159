/*
 * Models where a piece of media comes from: a drawable resource, one remote URI, or an optional
 * original and thumbnail URI pair, each tagged with an AssetType. Being sealed, the variants can
 * be matched exhaustively in a when expression.
 */
package fm.here.design.media

import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Immutable

@Immutable
sealed interface MediaSource {
    val assetType: AssetType

    enum class AssetType {
        AvatarAsset,
        ChatAsset,
        PickerAsset,
        RoomAsset,
        UiAsset,
        UiVideoAsset,
    }

    /**
     * Local resources always report UiAsset, whatever screen shows them.
     */
    data class Local(@DrawableRes val resourceId: Int) : MediaSource {
        override val assetType: AssetType
            get() = AssetType.UiAsset
    }

    data class Remote(
        val url: Uri,
        override val assetType: AssetType
    ) : MediaSource {

        companion object {
            /**
             * Data-class equality means any Remote built from Uri.EMPTY and UiAsset equals EMPTY.
             */
            val EMPTY: Remote = Remote(Uri.EMPTY, AssetType.UiAsset)
        }
    }

    data class RemoteMultiRes(
        val original: Uri?,
        val thumbnail: Uri?,
        override val assetType: AssetType,
        val preferOriginal: Boolean = false
    ) : MediaSource {

        companion object {
            val EMPTY: RemoteMultiRes = RemoteMultiRes(null, null, AssetType.UiAsset, false)
        }
    }
}
