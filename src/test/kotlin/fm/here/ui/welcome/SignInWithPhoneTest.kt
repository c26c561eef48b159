/*
 * Renders SignInWithPhoneUi.Content with an EMPTY state that holds a number and a send lambda
 * recording events. It then checks that tapping Next with no code sent yet emits
 * BeginAuthentication carrying that number as given.
 */
package fm.here.ui.welcome

import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import fm.here.design.theme.PreviewSurface
import fm.here.ui.features.welcome.SignInWithPhone
import fm.here.ui.features.welcome.SignInWithPhoneUi
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Signing in with a phone number. */
@RunWith(RobolectricTestRunner::class)
class SignInWithPhoneTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun beforeAnyCodeIsSentNextAsksForOne() {
        val events = mutableListOf<SignInWithPhone.Event>()
        val state = SignInWithPhone.State.EMPTY.copy(phoneNumberE164 = "+15550100", send = { events += it })
        compose.setContent { PreviewSurface { SignInWithPhoneUi.Content(state, Modifier) } }
        // Found by its visible label, so renaming the button text breaks this lookup.
        compose.onNodeWithText("Next").performClick()
        assertEquals(listOf(SignInWithPhone.Event.BeginAuthentication("+15550100")), events)
    }
}
