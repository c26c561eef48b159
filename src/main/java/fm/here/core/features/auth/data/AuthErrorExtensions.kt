/*
 * Turns any thrown exception into an AuthError with a message fit to show the user. toAuthError
 * checks the exception type first and then the message prefix. Internal and unexpected messages go
 * through internalError or unexpectedError, which use regexes built on first use to keep only the
 * fixed parts of known messages. isAlreadyAssociated and isUnusualActivity then test the mapped
 * message text.
 */
package fm.here.core.features.auth.data

import fm.here.api.features.auth.service.LocalAuthHttpException
import java.io.IOException

/**
 * A null message skips both prefix checks and yields the fixed text "Unexpected error".
 */
fun Throwable.toAuthError(): AuthError = when (this) {
    is LocalAuthHttpException -> AuthError.Unexpected(localAuthMessage())
    is IOException -> AuthError.Unexpected("Unable to connect. Check your connection and try again.")
    else -> when {
        // Anything after the "8:" prefix is dropped, so "8:foo" becomes exactly "8: Internal
        // error".
        message?.startsWith("8:") == true -> AuthError.Internal("8: Internal error")
        message?.startsWith("An internal error has occurred.") == true -> AuthError.Internal(
            internalError(message!!)
        )
        else -> AuthError.Unexpected(message?.let { unexpectedError(it) } ?: "Unexpected error")
    }
}

/**
 * Branch order decides the result: a 429 or any status of 500 and above wins over the auth code.
 * For example, status 503 with auth/invalid-credentials gives the unavailable message. A 401
 * applies only when no listed code matched.
 */
private fun LocalAuthHttpException.localAuthMessage(): String = when {
    statusCode == 429 -> "Too many attempts. Please try again later."
    statusCode >= 500 -> "The service is temporarily unavailable. Please try again later."
    authCode == "auth/invalid-credentials" -> "Incorrect email, username, or password."
    authCode == "auth/invalid-email" -> "Use an @gmail.com address."
    authCode == "auth/missing-credentials" -> "Enter your email or username and password."
    authCode == "auth/email-required" -> "Add an email address in Profile Settings before resetting your password."
    authCode == "auth/user-not-found" -> "Account not found. Please sign in again."
    authCode == "auth/email-already-in-use" -> "That email is already in use. Try signing in."
    authCode == "auth/weak-password" -> "Password must contain at least 8 characters."
    authCode == "auth/invalid-reset-code" -> "The reset code is invalid or expired. Request a new code."
    statusCode == 401 -> "Your session has expired. Please sign in again."
    else -> "Unable to complete the account request. Please try again."
}

/**
 * These are case-sensitive substring tests on the mapped message, and none of the fixed texts
 * above contains either phrase.
 */
fun AuthError.isAlreadyAssociated() = "already associated" in this.message
fun AuthError.isUnusualActivity() = "unusual activity" in this.message

private val internalErrorFailedToConnect: Regex by lazy {
    Regex("^(An internal error has occurred. \\[ Failed to connect to [^/]+)(/.*)( ])$", RegexOption.IGNORE_CASE)
}
private val internalErrorReadError: Regex by lazy {
    Regex("^(An internal error has occurred. \\[ Read error:)(.+?:)(.* ])$", RegexOption.IGNORE_CASE)
}
private val internalErrorReadError2: Regex by lazy {
    Regex("^(An internal error has occurred. \\[ Read error:)(.+?:)(.*)(\nerror:.+?)( ])$", RegexOption.IGNORE_CASE)
}
private val internalErrorEndOfStream: Regex by lazy {
    Regex("^(An internal error has occurred. \\[ unexpected end of stream)( on .*)( ])$", RegexOption.IGNORE_CASE)
}
private val authCredentialIsMalformedOrExpired: Regex by lazy {
    Regex("^(The supplied auth credential is incorrect, malformed or has expired. \\[ ID Token)(" +
            " issued at .*)( is stale to sign-in. ])$", RegexOption.IGNORE_CASE)
}

// Drops the variable parts (paths, addresses, details) from known internal error messages.
fun internalError(message: String): String {
    internalErrorFailedToConnect.matchEntire(message)?.groups?.let {
        return it[1]?.value + it[3]?.value
    }
    // This drops the segment up to the first colon and the trailing "\nerror:" line. "...[ Read
    // error:x: reset\nerror:y ]" becomes "...[ Read error: reset ]".
    internalErrorReadError2.matchEntire(message)?.groups?.let {
        return it[1]?.value + it[3]?.value + it[5]?.value
    }
    internalErrorReadError.matchEntire(message)?.groups?.let {
        return it[1]?.value + it[3]?.value
    }
    internalErrorEndOfStream.matchEntire(message)?.groups?.let {
        return it[1]?.value + it[3]?.value
    }
    // A message that matches no pattern is returned unchanged.
    return message
}

fun unexpectedError(message: String): String {
    // This drops the " issued at ..." part and keeps "...[ ID Token is stale to sign-in. ]".
    authCredentialIsMalformedOrExpired.matchEntire(message)?.groups?.let {
        return it[1]?.value + it[3]?.value
    }
    return message
}
