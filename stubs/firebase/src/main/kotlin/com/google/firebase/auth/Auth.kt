// Stand-in for Firebase Authentication's Android client, com.google.firebase.auth (not served on Maven Central);
// only the members this app calls. Accounts, passwords, sign-in links and SMS codes live in memory; links and codes
// are "delivered" to the log (tags FirebaseAuth / PhoneAuthProvider), as there is no mail or SMS.
package com.google.firebase.auth

import android.app.Activity
import android.net.Uri
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Each call runs at once and returns a Task that has already finished, and every failure is a
 * plain FirebaseException. Firebase's tasks instead finish later, after a server round trip, and
 * fail with subclasses such as FirebaseAuthInvalidCredentialsException or
 * FirebaseAuthUserCollisionException.
 */
private fun <T> task(block: () -> T): Task<T> = try {
    Tasks.forResult(block())
} catch (e: Exception) {
    Tasks.forException(e)
}

private fun done(block: () -> Unit): Task<Void> = try {
    block()
    Tasks.forResult(null)
} catch (e: Exception) {
    Tasks.forException(e)
}

private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

class FirebaseAuth {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val users = CopyOnWriteArrayList<FirebaseUser>()
    private val passwords = ConcurrentHashMap<String, String>()
    private val signInLinks = ConcurrentHashMap<String, String>()
    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** The listener also hears the current state at once. */
    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners -= listener
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = task {
        if (!EMAIL.matches(email)) throw FirebaseException("The email address is badly formatted.")
        if (password.length < 6) throw FirebaseException("The given password is invalid: at least 6 characters.")
        if (userWith("password", email) != null) throw FirebaseException("The email address is already in use by another account.")
        val user = FirebaseUser(this, email = email)
        users += user
        passwords[user.uid] = password
        user.identities["password"] = email
        user.methods += "password"
        signIn(user, "password", isNewUser = true)
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = task {
        val (key, claims) = identify(credential)
        val existing = userWith(credential.provider, key)
        val user = existing ?: FirebaseUser(this, email = claims["email"], phoneNumber = key.takeIf { credential is PhoneAuthCredential }).also { users += it }
        if (existing == null) {
            claims["name"]?.let { user.displayName = it }
            claims["picture"]?.let { user.photoUrl = Uri.parse(it) }
        }
        if (credential.provider == "google.com") user.isEmailVerified = user.email != null
        user.identities[credential.provider] = key
        user.methods += credential.signInMethod
        signIn(user, credential.signInMethod, isNewUser = existing == null)
    }

    /** Records a reset for an existing account; fails for an unknown address. */
    fun sendPasswordResetEmail(email: String, actionCodeSettings: ActionCodeSettings?): Task<Void> = done {
        userWith("password", email) ?: throw FirebaseException("There is no user record corresponding to this identifier.")
        Log.i("FirebaseAuth", "Password reset requested for $email${actionCodeSettings?.let { " (continue at ${it.url})" }.orEmpty()}")
    }

    fun sendSignInLinkToEmail(email: String, actionCodeSettings: ActionCodeSettings): Task<Void> = done {
        if (!EMAIL.matches(email)) throw FirebaseException("The email address is badly formatted.")
        if (!actionCodeSettings.handleCodeInApp) throw FirebaseException("handleCodeInApp must be true for sign-in links.")
        val code = UUID.randomUUID().toString()
        signInLinks[code] = email
        val separator = if ('?' in actionCodeSettings.url) '&' else '?'
        Log.i("FirebaseAuth", "Sign-in link for $email: ${actionCodeSettings.url}${separator}mode=signIn&oobCode=$code")
    }

    fun isSignInWithEmailLink(link: String): Boolean = oobCode(link)?.let { signInLinks.containsKey(it) } ?: false

    fun fetchSignInMethodsForEmail(email: String): Task<SignInMethodQueryResult> = task {
        SignInMethodQueryResult(users.filter { it.email.equals(email, ignoreCase = true) }.flatMap { it.methods }.distinct())
    }

    fun signOut() {
        currentUser = null
        listeners.forEach { it.onAuthStateChanged(this) }
    }

    internal fun link(user: FirebaseUser, credential: AuthCredential): Task<AuthResult> = task {
        val (key, _) = identify(credential)
        val owner = userWith(credential.provider, key)
        if (owner != null && owner !== user) throw FirebaseException("This credential is already associated with a different user account.")
        if (user.identities.containsKey(credential.provider) && owner == null) throw FirebaseException("User has already been linked to the given provider.")
        user.identities[credential.provider] = key
        user.methods += credential.signInMethod
        if (credential is PhoneAuthCredential) user.phoneNumber = key
        AuthResult(user, AdditionalUserInfo(isNewUser = false))
    }

    internal fun unlink(user: FirebaseUser, provider: String): Task<AuthResult> = task {
        user.identities.remove(provider) ?: throw FirebaseException("User was not linked to an account with the given provider.")
        user.methods.removeAll { methodProvider(it) == provider }
        if (provider == PhoneAuthProvider.PROVIDER_ID) user.phoneNumber = null
        AuthResult(user, AdditionalUserInfo(isNewUser = false))
    }

    private fun signIn(user: FirebaseUser, signInMethod: String, isNewUser: Boolean): AuthResult {
        val now = System.currentTimeMillis()
        user.metadata = FirebaseUserMetadata(user.metadata?.creationTimestamp ?: now, now)
        user.signInProvider = signInMethod
        currentUser = user
        listeners.forEach { it.onAuthStateChanged(this) }
        return AuthResult(user, AdditionalUserInfo(isNewUser))
    }

    private fun userWith(provider: String, key: String): FirebaseUser? =
        users.find { it.identities[provider]?.equals(key, ignoreCase = provider == "password") == true }

    /** The key an account is found by for this credential (email, phone number, Google subject) and any claims it carries. */
    private fun identify(credential: AuthCredential): Pair<String, Map<String, String>> = when (credential.signInMethod) {
        "password" -> {
            val user = userWith("password", credential.identifier)
            if (user == null || passwords[user.uid] != credential.secret) throw FirebaseException("The password is invalid or the user does not have a password.")
            credential.identifier to emptyMap()
        }
        "emailLink" -> {
            val code = oobCode(credential.secret)
            if (code == null || !signInLinks.remove(code, credential.identifier)) throw FirebaseException("The action code is invalid or has already been used.")
            credential.identifier to mapOf("email" to credential.identifier)
        }
        "phone" -> PhoneAuthProvider.verifiedPhoneNumber(credential.identifier, credential.secret) to emptyMap()
        else -> googleClaims(credential.identifier).let { claims -> (claims["sub"] ?: credential.identifier) to claims }
    }

    private fun oobCode(link: String): String? = Regex("[?&]oobCode=([^&#]+)").find(link)?.groupValues?.get(1)

    private fun methodProvider(signInMethod: String) = if (signInMethod == "emailLink") "password" else signInMethod

    /** The claims of a Google ID token (a JWT); an opaque token carries none. */
    private fun googleClaims(idToken: String): Map<String, String> = runCatching {
        // The token's payload is read without checking its signature or expiry, while Firebase has
        // its servers verify a Google ID token before it signs anyone in. A token that does not
        // split into parts or decode gives no claims here, so the raw token string becomes the
        // account key.
        Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(idToken.split('.')[1]))).jsonObject
            .mapValues { it.value.jsonPrimitive.content }
    }.getOrDefault(emptyMap())
}

class FirebaseUser internal constructor(
    private val auth: FirebaseAuth,
    email: String? = null,
    phoneNumber: String? = null,
) {
    val uid: String = UUID.randomUUID().toString().replace("-", "").take(28)
    var email: String? = email
        internal set
    var isEmailVerified: Boolean = false
        internal set
    var phoneNumber: String? = phoneNumber
        internal set
    var displayName: String? = null
        internal set
    var photoUrl: Uri? = null
        internal set
    var metadata: FirebaseUserMetadata? = null
        internal set
    internal var signInProvider: String? = null
    internal val identities = ConcurrentHashMap<String, String>()
    internal val methods: MutableSet<String> = ConcurrentHashMap.newKeySet()

    val providerData: List<UserInfo> get() = identities.keys.map(::UserInfo)

    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forResult(GetTokenResult(signInProvider))

    fun updateProfile(request: UserProfileChangeRequest): Task<Void> = done {
        request.displayName?.let { displayName = it }
    }

    fun linkWithCredential(credential: AuthCredential): Task<AuthResult> = auth.link(this, credential)

    /** The in-memory account is always current. */
    fun reload(): Task<Void> = Tasks.forResult(null)

    fun sendEmailVerification(): Task<Void> = done {
        Log.i("FirebaseAuth", "Verification mail for ${email ?: throw FirebaseException("The user has no email address.")}")
    }

    fun unlink(provider: String): Task<AuthResult> = auth.unlink(this, provider)
}

class UserInfo internal constructor(val providerId: String)

class FirebaseUserMetadata internal constructor(val creationTimestamp: Long, val lastSignInTimestamp: Long)

class GetTokenResult internal constructor(val signInProvider: String?)

class AuthResult internal constructor(val user: FirebaseUser?, val additionalUserInfo: AdditionalUserInfo?)

class AdditionalUserInfo internal constructor(val isNewUser: Boolean)

class SignInMethodQueryResult internal constructor(val signInMethods: List<String>?)

/** [identifier]: email, verification id or Google ID token; [secret]: password, sign-in link or SMS code. */
open class AuthCredential internal constructor(
    val provider: String,
    val signInMethod: String,
    internal val identifier: String,
    internal val secret: String,
)

class PhoneAuthCredential internal constructor(verificationId: String, smsCode: String) :
    AuthCredential(PhoneAuthProvider.PROVIDER_ID, PhoneAuthProvider.PROVIDER_ID, verificationId, smsCode)

object EmailAuthProvider {
    fun getCredential(email: String, password: String): AuthCredential = AuthCredential("password", "password", email, password)

    fun getCredentialWithLink(email: String, emailLink: String): AuthCredential = AuthCredential("password", "emailLink", email, emailLink)
}

object GoogleAuthProvider {
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential =
        AuthCredential("google.com", "google.com", idToken ?: accessToken.orEmpty(), accessToken.orEmpty())
}

object PhoneAuthProvider {
    const val PROVIDER_ID = "phone"

    private class Pending(val phoneNumber: String, val code: String, val expiresAt: Long)

    private val pending = ConcurrentHashMap<String, Pending>()

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)

        abstract fun onVerificationFailed(e: FirebaseException)

        open fun onCodeSent(verificationId: String, token: ForceResendingToken) = Unit
    }

    class ForceResendingToken internal constructor(internal val phoneNumber: String)

    fun getCredential(verificationId: String, smsCode: String): PhoneAuthCredential = PhoneAuthCredential(verificationId, smsCode)

    /** Sends a new 6-digit code (to the log), valid for the options' timeout. */
    fun verifyPhoneNumber(options: PhoneAuthOptions) {
        val phoneNumber = options.phoneNumber
        when {
            !Regex("\\+[1-9][0-9]{6,14}").matches(phoneNumber) ->
                options.callbacks.onVerificationFailed(FirebaseException("The format of the phone number provided is incorrect."))
            options.forceResendingToken?.let { it.phoneNumber != phoneNumber } == true ->
                options.callbacks.onVerificationFailed(FirebaseException("The resending token belongs to another phone number."))
            else -> {
                val verificationId = UUID.randomUUID().toString()
                val code = "%06d".format(Random.nextInt(1_000_000))
                // The timeout set on the options becomes the code's expiry here, so a code entered
                // after it fails as expired. In Firebase the timeout only bounds how long the
                // device waits to auto-retrieve the SMS.
                pending[verificationId] = Pending(phoneNumber, code, System.currentTimeMillis() + options.timeoutMillis)
                Log.i("PhoneAuthProvider", "SMS code for $phoneNumber: $code")
                // Only onCodeSent or onVerificationFailed is ever called, so
                // onVerificationCompleted never fires. Firebase can call it without any code
                // typed, when it verifies the number instantly or auto-retrieves the SMS on the
                // device.
                options.callbacks.onCodeSent(verificationId, ForceResendingToken(phoneNumber))
            }
        }
    }

    internal fun verifiedPhoneNumber(verificationId: String, smsCode: String): String {
        val sent = pending[verificationId] ?: throw FirebaseException("The verification ID is invalid.")
        if (System.currentTimeMillis() > sent.expiresAt) throw FirebaseException("The SMS code has expired.")
        if (sent.code != smsCode) throw FirebaseException("The SMS verification code is invalid.")
        pending.remove(verificationId)
        return sent.phoneNumber
    }
}

class PhoneAuthOptions private constructor(
    internal val phoneNumber: String,
    internal val timeoutMillis: Long,
    internal val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks,
    internal val forceResendingToken: PhoneAuthProvider.ForceResendingToken?,
) {
    companion object {
        fun newBuilder(): Builder = Builder()
    }

    class Builder internal constructor() {
        private var phoneNumber: String? = null
        private var timeoutMillis = TimeUnit.SECONDS.toMillis(60)
        private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null
        private var forceResendingToken: PhoneAuthProvider.ForceResendingToken? = null

        fun setPhoneNumber(phoneNumber: String): Builder = apply { this.phoneNumber = phoneNumber }

        /** The activity only hosts a real client's reCAPTCHA fallback. */
        fun setActivity(activity: Activity): Builder = this

        fun setTimeout(timeout: Long, unit: TimeUnit): Builder = apply { timeoutMillis = unit.toMillis(timeout) }

        fun setCallbacks(callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks): Builder = apply { this.callbacks = callbacks }

        fun setForceResendingToken(token: PhoneAuthProvider.ForceResendingToken): Builder = apply { forceResendingToken = token }

        fun build(): PhoneAuthOptions =
            PhoneAuthOptions(checkNotNull(phoneNumber) { "phoneNumber" }, timeoutMillis, checkNotNull(callbacks) { "callbacks" }, forceResendingToken)
    }
}

class UserProfileChangeRequest private constructor(internal val displayName: String?) {
    class Builder {
        private var displayName: String? = null

        fun setDisplayName(displayName: String?): Builder = apply { this.displayName = displayName }

        fun build(): UserProfileChangeRequest = UserProfileChangeRequest(displayName)
    }
}

class ActionCodeSettings private constructor(internal val url: String, internal val handleCodeInApp: Boolean) {
    companion object {
        fun newBuilder(): Builder = Builder()
    }

    class Builder internal constructor() {
        private var url: String? = null
        private var handleCodeInApp = false

        fun setUrl(url: String): Builder = apply { this.url = url }

        /** The package that opens the link on a phone; the in-memory links are only logged. */
        fun setAndroidPackageName(packageName: String, installIfNotAvailable: Boolean, minimumVersion: String?): Builder = this

        fun setHandleCodeInApp(status: Boolean): Builder = apply { handleCodeInApp = status }

        fun build(): ActionCodeSettings = ActionCodeSettings(checkNotNull(url) { "url" }, handleCodeInApp)
    }
}
