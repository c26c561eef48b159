/*
 * Checks flags that Settings.State derives from the user's current and linked sign-in methods and
 * from its advanced-row switches, each case built by copying the EMPTY state.
 */
package fm.here.ui.settings

import fm.here.core.features.auth.data.SignInMethod
import fm.here.core.features.auth.data.User
import fm.here.ui.features.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Test

/** Settings: which account rows apply to which sign-in, and when the advanced header shows. */
class SettingsRulesTest {
    /**
     * Linked methods become a set, so repeats collapse, and the current method is stored apart
     * from them.
     */
    private fun stateFor(current: SignInMethod, vararg linked: SignInMethod) =
        Settings.State.EMPTY.copy(user = User.EMPTY.copy(currentSignInMethod = current, linkedSignInMethods = linked.toSet()))

    @Test
    fun aPasswordResetNeedsAnEmailSignInWhetherCurrentOrLinked() {
        assertEquals(true, stateFor(SignInMethod.EMAIL_PASSWORD).userCanResetEmailPassword())
        assertEquals(true, stateFor(SignInMethod.GOOGLE, SignInMethod.EMAIL_LINK).userCanResetEmailPassword())
        // Neither Google nor Apple is an email method, so no reset is offered.
        assertEquals(false, stateFor(SignInMethod.GOOGLE, SignInMethod.APPLE).userCanResetEmailPassword())
    }

    @Test
    fun aLinkedEmailIsOnlyListedWhenItIsNotTheCurrentSignIn() {
        // Current and linked are both EMAIL_LINK, the case where the email is the current sign-in.
        val signedInWithEmail = stateFor(SignInMethod.EMAIL_LINK, SignInMethod.EMAIL_LINK)
        assertEquals(true, signedInWithEmail.userSignedInWithEmail)
        val googleWithEmail = stateFor(SignInMethod.GOOGLE, SignInMethod.EMAIL_PASSWORD)
        assertEquals(true, googleWithEmail.userHasLinkedEmail)
        // A linked email password does not make the Google sign-in count as an email sign-in.
        assertEquals(false, googleWithEmail.userSignedInWithEmail)
        // Signing in with email without linking it does not count as a linked email.
        assertEquals(false, stateFor(SignInMethod.EMAIL_LINK).userHasLinkedEmail)
    }

    @Test
    fun theAdvancedHeaderShowsWhenAnyAdvancedRowDoes() {
        // EMPTY has both advanced rows off.
        assertEquals(false, Settings.State.EMPTY.showAdvancedHeader)
        assertEquals(true, Settings.State.EMPTY.copy(showAdvancedLogcat = true).showAdvancedHeader)
        assertEquals(true, Settings.State.EMPTY.copy(showAdvancedEnvironment = true).showAdvancedHeader)
    }
}
