/*
 * Turns a failed username response into a typed failure. The string reason picks the case, and the
 * two length cases also need a valid bound. Any other shape yields null.
 */
@file:JvmName("LocalUsernameValidationKt")

package fm.here.api.features.profile.service

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull

internal fun LocalUsernameResponse.validationFailure(): LocalUsernameFailure? {
    if (success) return null
    // A missing, non-primitive or non-string reason gives null, not a failure.
    val reason = (reason as? JsonPrimitive)?.takeIf { it.isString }?.content ?: return null
    return when (reason) {
        "username-characters" -> LocalUsernameFailure.Characters
        "username-empty" -> LocalUsernameFailure.Empty
        "username-exists" -> LocalUsernameFailure.Exists
        "username-unavailable" -> LocalUsernameFailure.Unavailable
        "username-too-short" -> positiveSafeInteger(minimum)?.let(LocalUsernameFailure::TooShort)
        "username-too-long" -> positiveSafeInteger(maximumExclusive)?.let(LocalUsernameFailure::TooLong)
        else -> null
    }
}

private fun positiveSafeInteger(element: JsonElement?): Long? {
    val primitive = element as? JsonPrimitive ?: return null
    // Quoted numbers such as "3" are refused; only bare JSON numbers count.
    if (primitive.isString) return null
    val value = primitive.doubleOrNull ?: return null
    // The bound must be finite, above zero, whole and at most 2^53 − 1, the largest integer a
    // double holds exactly; 3.0 gives 3, while 3.5 or 0 give null.
    if (!value.isFinite() || value <= 0.0 || value > 9_007_199_254_740_991.0 || value % 1.0 != 0.0) {
        return null
    }
    return value.toLong()
}
