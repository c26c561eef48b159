/*
 * Holds a message decoration: an image with optional size, a content type of Inside or Outside,
 * the side it is anchored to, and a Dp inset and offset. @Parcelize writes the Compose DpRect and
 * DpOffset through the named parcelers, and a companion extension exposes the generated CREATOR.
 */
package fm.here.core.features.chat.data

import android.os.Parcelable
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import fm.here.core.data.Url
import fm.here.core.parceler.DpOffsetParceler
import fm.here.core.parceler.DpRectParceler
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.parcelableCreator
import kotlinx.parcelize.WriteWith

@Parcelize
public data class MessageDecorator(
    val id: String?,
    val name: String,
    val image: Url,
    val imageSize: AssetSize?,
    val contentType: ContentType,
    val anchor: Anchor,
    val inset: @WriteWith<DpRectParceler> DpRect,
    val offset: @WriteWith<DpOffsetParceler> DpOffset,
) : Parcelable {

    public enum class ContentType {
        Inside,
        Outside,
    }

    public enum class Anchor {
        Top, Bottom, Left, Right
    }

    public companion object {
        /**
         * A neutral value with null id, blank name, empty image and no size, set Outside at Bottom
         * with a zero inset and zero offset.
         */
        public val EMPTY: MessageDecorator = MessageDecorator(
            id = null,
            name = "",
            image = Url.EMPTY,
            imageSize = null,
            contentType = ContentType.Outside,
            anchor = Anchor.Bottom,
            inset = DpRect(0.dp, 0.dp, 0.dp, 0.dp),
            offset = DpOffset.Zero,
        )
    }
}

// The CREATOR that @Parcelize generates, for hand-written parcel code (Kotlin source cannot see it).
val MessageDecorator.Companion.CREATOR: Parcelable.Creator<MessageDecorator> get() = parcelableCreator()
