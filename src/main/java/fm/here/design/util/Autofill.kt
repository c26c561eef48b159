/*
 * Maps each app-level autofill kind to the Compose AutofillType that the autofill modifier puts on
 * its node.
 */
package fm.here.design.util

import androidx.compose.ui.autofill.AutofillType

enum class Autofill(val type: AutofillType) {
    EmailAddress(type = AutofillType.EmailAddress),
    Password(type = AutofillType.Password),
    NewPassword(type = AutofillType.NewPassword),
    FullName(type = AutofillType.PersonFullName)
}
