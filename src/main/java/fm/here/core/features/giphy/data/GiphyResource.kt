/*
 * Models a media item as one of five variants. Every variant has an id, a title, a url, optional
 * webp and mp4 urls, and a width and height. Each variant writes itself into an Android Parcel and
 * is rebuilt by its companion CREATOR. Each createFromParcel must read values in exactly the order
 * its writeToParcel wrote them, because a Parcel stores no field names. The parcel carries no
 * variant tag, so the reader must use the CREATOR of the same subclass that wrote it.
 */
package fm.here.core.features.giphy.data

import fm.here.core.data.CREATOR
import android.os.Parcel
import android.os.Parcelable
import fm.here.core.data.Url

/**
 * Being sealed, a when over a GiphyResource can cover Gif, Text, Sticker, Unknown and Emoji
 * without an else branch.
 */
sealed class GiphyResource : Parcelable {

	abstract val id: String
	abstract val title: String
	abstract val url: Url
	abstract val webpUrl: Url?
	abstract val mp4Url: Url?
	abstract val width: Float
	abstract val height: Float

	data class Gif(
		override val id: String,
		override val title: String,
		override val url: Url,
		override val webpUrl: Url?,
		override val mp4Url: Url?,
		override val width: Float,
		override val height: Float
	) : GiphyResource() {

		/**
		 * Writes in this order: id, title, url, webp flag and url, mp4 flag and url, width,
		 * height. For example, a Gif with no webpUrl and an mp4Url writes 0, then 1, then the mp4
		 * Url.
		 */
		override fun writeToParcel(dest: Parcel, flags: Int) {
			dest.writeString(id)
			dest.writeString(title)
			url.writeToParcel(dest, flags)
			// The int flag tells the reader whether a Url follows, so it can rebuild a null
			// without reading past the value.
			if (webpUrl == null) {
				dest.writeInt(0)
			} else {
				dest.writeInt(1)
				webpUrl.writeToParcel(dest, flags)
			}
			if (mp4Url == null) {
				dest.writeInt(0)
			} else {
				dest.writeInt(1)
				mp4Url.writeToParcel(dest, flags)
			}
			dest.writeFloat(width)
			dest.writeFloat(height)
		}

		/**
		 * Zero reports that the parcelled contents hold no file descriptors.
		 */
		override fun describeContents(): Int {
			return 0
		}

		companion object CREATOR : Parcelable.Creator<Gif> {
			/**
			 * The !! throws if a string reads back as null; that cannot happen for data written by
			 * writeToParcel, because id and title are non-null.
			 */
			override fun createFromParcel(parcel: Parcel): Gif {
				return Gif(
					id = parcel.readString()!!,
					title = parcel.readString()!!,
					url = Url.CREATOR.createFromParcel(parcel),
					webpUrl = if (parcel.readInt() == 0) null else Url.CREATOR.createFromParcel(parcel),
					mp4Url = if (parcel.readInt() == 0) null else Url.CREATOR.createFromParcel(parcel),
					width = parcel.readFloat(),
					height = parcel.readFloat()
				)
			}

			/**
			 * Supplies the typed array that Parcel needs when reading arrays of Gif.
			 */
			override fun newArray(size: Int): Array<Gif?> {
				return arrayOfNulls(size)
			}
		}
	}

	/**
	 * Has the same layout as Gif, plus isDynamic at the end; webpUrl and mp4Url default to null
	 * when not given.
	 */
	data class Text(
		override val id: String,
		override val title: String,
		override val url: Url,
		override val webpUrl: Url? = null,
		override val mp4Url: Url? = null,
		override val width: Float,
		override val height: Float,
		val isDynamic: Boolean
	) : GiphyResource() {

		override fun writeToParcel(dest: Parcel, flags: Int) {
			dest.writeString(id)
			dest.writeString(title)
			url.writeToParcel(dest, flags)
			if (webpUrl == null) {
				dest.writeInt(0)
			} else {
				dest.writeInt(1)
				webpUrl.writeToParcel(dest, flags)
			}
			if (mp4Url == null) {
				dest.writeInt(0)
			} else {
				dest.writeInt(1)
				mp4Url.writeToParcel(dest, flags)
			}
			dest.writeFloat(width)
			dest.writeFloat(height)
			// The Boolean is stored as an int, 1 for true and 0 for false, and read back as true
			// for any nonzero value.
			dest.writeInt(if (isDynamic) 1 else 0)
		}

		override fun describeContents(): Int {
			return 0
		}

		companion object CREATOR : Parcelable.Creator<Text> {
			/**
			 * The reads mirror writeToParcel, with isDynamic read last; reading it earlier would
			 * misalign every following value.
			 */
			override fun createFromParcel(parcel: Parcel): Text {
				return Text(
					id = parcel.readString()!!,
					title = parcel.readString()!!,
					url = Url.CREATOR.createFromParcel(parcel),
					webpUrl = if (parcel.readInt() == 0) null else Url.CREATOR.createFromParcel(parcel),
					mp4Url = if (parcel.readInt() == 0) null else Url.CREATOR.createFromParcel(parcel),
					width = parcel.readFloat(),
					height = parcel.readFloat(),
					isDynamic = parcel.readInt() != 0
				)
			}

			override fun newArray(size: Int): Array<Text?> {
				return arrayOfNulls(size)
			}
		}
	}

	/**
	 * Stores the same fields as Gif and uses a byte-for-byte identical parcel layout.
	 */
	data class Sticker(
		override val id: String,
		override val title: String,
		override val url: Url,
		override val webpUrl: Url?,
		override val mp4Url: Url?,
		override val width: Float,
		override val height: Float
	) : GiphyResource() {

		override fun writeToParcel(dest: Parcel, flags: Int) {
			dest.writeString(id)
			dest.writeString(title)
			url.writeToParcel(dest, flags)
			if (webpUrl == null) {
				dest.writeInt(0)
			} else {
				dest.writeInt(1)
				webpUrl.writeToParcel(dest, flags)
			}
			if (mp4Url == null) {
				dest.writeInt(0)
			} else {
				dest.writeInt(1)
				mp4Url.writeToParcel(dest, flags)
			}
			dest.writeFloat(width)
			dest.writeFloat(height)
		}

		override fun describeContents(): Int {
			return 0
		}

		companion object CREATOR : Parcelable.Creator<Sticker> {
			override fun createFromParcel(parcel: Parcel): Sticker {
				return Sticker(
					id = parcel.readString()!!,
					title = parcel.readString()!!,
					url = Url.CREATOR.createFromParcel(parcel),
					webpUrl = if (parcel.readInt() == 0) null else Url.CREATOR.createFromParcel(parcel),
					mp4Url = if (parcel.readInt() == 0) null else Url.CREATOR.createFromParcel(parcel),
					width = parcel.readFloat(),
					height = parcel.readFloat()
				)
			}

			override fun newArray(size: Int): Array<Sticker?> {
				return arrayOfNulls(size)
			}
		}
	}

	data class Unknown(
		override val id: String,
		override val title: String,
		override val url: Url,
		val isDynamic: Boolean
	) : GiphyResource() {

		/**
		 * These values are fixed and never written to the parcel, so an Unknown always comes back
		 * with no alternate urls and zero size.
		 */
		override val webpUrl: Url? get() = null
		override val mp4Url: Url? get() = null
		override val width: Float get() = 0f
		override val height: Float get() = 0f

		/**
		 * Writes only id, title, url and isDynamic, with no url flags and no dimensions; the
		 * CREATOR below reads these same four values.
		 */
		override fun writeToParcel(dest: Parcel, flags: Int) {
			dest.writeString(id)
			dest.writeString(title)
			url.writeToParcel(dest, flags)
			dest.writeInt(if (isDynamic) 1 else 0)
		}

		override fun describeContents(): Int {
			return 0
		}

		companion object CREATOR : Parcelable.Creator<Unknown> {
			override fun createFromParcel(parcel: Parcel): Unknown {
				return Unknown(
					id = parcel.readString()!!,
					title = parcel.readString()!!,
					url = Url.CREATOR.createFromParcel(parcel),
					isDynamic = parcel.readInt() != 0
				)
			}

			override fun newArray(size: Int): Array<Unknown?> {
				return arrayOfNulls(size)
			}
		}
	}

	/**
	 * Uses the Gif layout, but webpUrl and mp4Url default to null when the caller omits them.
	 */
	data class Emoji(
		override val id: String,
		override val title: String,
		override val url: Url,
		override val webpUrl: Url? = null,
		override val mp4Url: Url? = null,
		override val width: Float,
		override val height: Float
	) : GiphyResource() {

		override fun writeToParcel(dest: Parcel, flags: Int) {
			dest.writeString(id)
			dest.writeString(title)
			url.writeToParcel(dest, flags)
			if (webpUrl == null) {
				dest.writeInt(0)
			} else {
				dest.writeInt(1)
				webpUrl.writeToParcel(dest, flags)
			}
			if (mp4Url == null) {
				dest.writeInt(0)
			} else {
				dest.writeInt(1)
				mp4Url.writeToParcel(dest, flags)
			}
			dest.writeFloat(width)
			dest.writeFloat(height)
		}

		override fun describeContents(): Int {
			return 0
		}

		companion object CREATOR : Parcelable.Creator<Emoji> {
			/**
			 * Each optional url is read only when its flag is nonzero, matching the 0 or 1 written
			 * before it.
			 */
			override fun createFromParcel(parcel: Parcel): Emoji {
				return Emoji(
					id = parcel.readString()!!,
					title = parcel.readString()!!,
					url = Url.CREATOR.createFromParcel(parcel),
					webpUrl = if (parcel.readInt() == 0) null else Url.CREATOR.createFromParcel(parcel),
					mp4Url = if (parcel.readInt() == 0) null else Url.CREATOR.createFromParcel(parcel),
					width = parcel.readFloat(),
					height = parcel.readFloat()
				)
			}

			override fun newArray(size: Int): Array<Emoji?> {
				return arrayOfNulls(size)
			}
		}
	}
}
