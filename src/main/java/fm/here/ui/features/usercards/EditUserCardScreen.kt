/*
 * Navigation destination for editing one card, identified by its BoardId, whose declared result
 * type is DummyResult. It implements Parcelable by hand: writeToParcel stores only cardId, and the
 * CREATOR companion reads that single value back to rebuild the screen.
 */
package fm.here.ui.features.usercards

import android.os.Parcel
import android.os.Parcelable

import fm.here.core.data.BoardId
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.DestinationForResult

import kotlin.reflect.KClass

class EditUserCardScreen(
    val cardId: BoardId,
) : Destination(),
    DestinationForResult<DestinationForResult.DummyResult> {
    override fun resultType(): KClass<DestinationForResult.DummyResult> =
        DestinationForResult.DummyResult::class

    override fun describeContents(): Int = 0

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        dest.writeParcelable(cardId, flags)
    }

    companion object CREATOR : Parcelable.Creator<EditUserCardScreen> {
        /**
         * The reader uses this class's class loader to rebuild the BoardId, and the !! throws if
         * the parcel held null.
         */
        override fun createFromParcel(input: Parcel): EditUserCardScreen =
            EditUserCardScreen(
                input.readParcelable<BoardId>(EditUserCardScreen::class.java.classLoader)!!,
            )

        override fun newArray(size: Int): Array<EditUserCardScreen?> = arrayOfNulls(size)
    }
}
