/*
 * Wraps the lobby's room summaries and writes them into a Parcel as a count, then each summary in
 * order. createFromParcel reads the same count and then that many summaries, so both sides must
 * keep the same order and stay in step with RoomSummary's own parcel format.
 */
package fm.here.core.features.lobby.data

import android.os.Parcel
import android.os.Parcelable
import fm.here.core.data.emptyImmutableList

data class Lobby(val rooms: List<RoomSummary>) : Parcelable {

    companion object {
        /**
         * Shared empty lobby with no rooms, usable before any rooms are known.
         */
        val EMPTY = Lobby(emptyImmutableList())

        @JvmField val CREATOR: Parcelable.Creator<Lobby> = object : Parcelable.Creator<Lobby> {

            override fun createFromParcel(parcel: Parcel): Lobby {
                val jsize = parcel.readInt()
                val jtmp = ArrayList<RoomSummary>(jsize)
                repeat(jsize) {
                    jtmp.add(RoomSummary.CREATOR.createFromParcel(parcel))
                }
                val rooms: List<RoomSummary> = jtmp
                return Lobby(rooms = rooms)
            }

            override fun newArray(size: Int): Array<Lobby?> {
                return arrayOfNulls(size = size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val jtmp_rooms = this.rooms
        dest.writeInt(jtmp_rooms.size)
        jtmp_rooms.forEach { it.writeToParcel(dest, flags) }
    }
}
