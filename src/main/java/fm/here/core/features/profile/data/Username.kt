package fm.here.core.features.profile.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed interface Username : Parcelable {

    val value: String

    /**
     * Only Valid and a non-empty Unchanged count as valid. Checking stays invalid until the check
     * settles, and an empty Unchanged is rejected.
     */
    val isValid
        get() = when (this) {
            is Unchanged -> value.isNotEmpty()
            is Valid -> true
            is Invalid -> false
            is Checking -> false
        }

    /**
     * A username that is unchanged.
     */
    @Parcelize
    data class Unchanged(override val value: String) : Username

    /**
     * A username that is valid.
     */
    @Parcelize
    data class Valid(override val value: String) : Username

    /**
     * A username that is invalid.
     */
    @Parcelize
    data class Invalid(
        override val value: String,
        val message: String?
    ) : Username

    /**
     * A username that is being checked for validity.
     */
    @Parcelize
    data class Checking(override val value: String) : Username

    companion object {
        const val MAX_LENGTH = 30
    }
}
