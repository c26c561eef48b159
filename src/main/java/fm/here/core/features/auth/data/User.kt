/*
 * Defines the app-level signed-in user and lets it travel through Android Parcels. writeToParcel
 * and Creator.createFromParcel must handle fields in exactly the same order, because a Parcel has
 * no field names and each read consumes whatever the matching write put there. Nullable scalars
 * and the URL are written with a presence flag, sign-in methods as their enum names, and the two
 * timestamps through InstantParceler. EMPTY gives a placeholder user with UNKNOWN sign-in and no
 * data.
 */
package fm.here.core.features.auth.data

import fm.here.core.data.CREATOR
import android.os.Parcel
import android.os.Parcelable
import fm.here.base.data.UserId
import fm.here.core.data.Url
import fm.here.core.parceler.InstantParceler
import java.util.LinkedHashSet
import kotlinx.datetime.Instant

public data class User(
    val id: UserId,
    val email: String?,
    val isEmailVerified: Boolean?,
    val phoneNumber: String?,
    val displayName: String?,
    val photoUrl: Url?,
    val currentSignInMethod: SignInMethod,
    val linkedSignInMethods: Set<SignInMethod>,
    val lastSignInAt: Instant?,
    val createdAt: Instant?,
    val isNewUser: Boolean?,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    // Nullable values are preceded by a presence flag (0 = null, 1 = value follows).
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The id goes first; the reader expects a non-null value here and asserts it.
        dest.writeParcelable(id, flags)
        dest.writeString(email)
        if (isEmailVerified == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isEmailVerified) 1 else 0)
        }
        dest.writeString(phoneNumber)
        dest.writeString(displayName)
        if (photoUrl == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            photoUrl.writeToParcel(dest, flags)
        }
        // Enum constants are stored by name, so renaming a SignInMethod constant makes older
        // parcels fail in valueOf on read.
        dest.writeString(currentSignInMethod.name)
        // A count comes before the names so the reader knows how many strings to consume.
        dest.writeInt(linkedSignInMethods.size)
        for (method in linkedSignInMethods) {
            dest.writeString(method.name)
        }
        // Both timestamps must stay in this order to match the two InstantParceler.create calls in
        // the reader.
        with(InstantParceler) {
            lastSignInAt.write(dest, flags)
            createdAt.write(dest, flags)
        }
        if (isNewUser == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isNewUser) 1 else 0)
        }
    }

    public class Creator : Parcelable.Creator<User> {

        override fun createFromParcel(parcel: Parcel): User {
            val id = parcel.readParcelable<UserId>(User::class.java.classLoader)!!
            val email = parcel.readString()
            // The second int is read only when the flag is non-zero: ints 1,0 give false, while a
            // single 0 gives null and leaves the next int for phoneNumber's turn.
            val isEmailVerified = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val phoneNumber = parcel.readString()
            val displayName = parcel.readString()
            val photoUrl = if (parcel.readInt() == 0) null else Url.CREATOR.createFromParcel(parcel)
            val currentSignInMethod = SignInMethod.valueOf(parcel.readString()!!)
            val linkedCount = parcel.readInt()
            // LinkedHashSet keeps the names in the order they were written, and the count is only
            // an initial capacity.
            val linkedSignInMethods = LinkedHashSet<SignInMethod>(linkedCount)
            for (i in 0 until linkedCount) {
                linkedSignInMethods.add(SignInMethod.valueOf(parcel.readString()!!))
            }
            val lastSignInAt = InstantParceler.create(parcel)
            val createdAt = InstantParceler.create(parcel)
            val isNewUser = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            return User(
                id = id,
                email = email,
                isEmailVerified = isEmailVerified,
                phoneNumber = phoneNumber,
                displayName = displayName,
                photoUrl = photoUrl,
                currentSignInMethod = currentSignInMethod,
                linkedSignInMethods = linkedSignInMethods,
                lastSignInAt = lastSignInAt,
                createdAt = createdAt,
                isNewUser = isNewUser
            )
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }

    }

    public companion object {

        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable lookup
         * finds it.
         */
        @JvmField
        public val CREATOR: Parcelable.Creator<User> = Creator()

        public val EMPTY: User = User(
            id = UserId.EMPTY,
            email = null,
            isEmailVerified = null,
            phoneNumber = null,
            displayName = null,
            photoUrl = null,
            currentSignInMethod = SignInMethod.UNKNOWN,
            linkedSignInMethods = setOf(),
            lastSignInAt = null,
            createdAt = null,
            isNewUser = null,
        )

    }

}
