/*
 * Parcelable wrapper that pairs a chat summary with a joined flag. writeToParcel writes the chat
 * first and then the flag, and CREATOR reads them back in that same order, so the two must stay in
 * step.
 */
package fm.here.core.features.groups.data

import fm.here.core.features.chat.data.CREATOR
import android.os.Parcel
import android.os.Parcelable
import fm.here.core.features.chat.data.ChatSummary

data class GroupJoined(val chat: ChatSummary, val joined: Boolean) : Parcelable {
	override fun describeContents() = 0
	override fun writeToParcel(dest: Parcel, flags: Int) {
		chat.writeToParcel(dest, flags)
		// On read, any nonzero int counts as true.
		dest.writeInt(if (joined) 1 else 0)
	}
	
	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<GroupJoined> = object : Parcelable.Creator<GroupJoined> {
			override fun createFromParcel(parcel: Parcel) = GroupJoined(
				chat = ChatSummary.CREATOR.createFromParcel(parcel),
				joined = parcel.readInt() != 0
			)
			
			override fun newArray(size: Int) = arrayOfNulls<GroupJoined>(size)
		}
	}
}
