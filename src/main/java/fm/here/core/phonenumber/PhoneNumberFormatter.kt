/*
 * Formats phone numbers for the current country code. Typed text is reformatted character by
 * character for display, and whole numbers are parsed, checked and rendered in E.164.
 */
package fm.here.core.phonenumber

import com.google.i18n.phonenumbers.PhoneNumberUtil
import fm.here.base.util.getCurrentCountryCode

class PhoneNumberFormatter(
    private val phoneNumberUtil: PhoneNumberUtil
) {
    private val asYouTypeFormatter = phoneNumberUtil.getAsYouTypeFormatter(getCurrentCountryCode())

    fun formatForDisplay(phoneNumber: String): String {
        // The as-you-type formatter keeps its input between calls, so it is reset before each new
        // number.
        asYouTypeFormatter.clear()
        return phoneNumber
            .filter { it.isDigit() || it == '+' }
            .map {
                asYouTypeFormatter.inputDigit(it)
            }
            .lastOrNull()
            ?.trimEnd()
            ?: ""
    }

    fun formatAsE164(phoneNumber: String): String? {
        // Parse exceptions are caught here and, like numbers that fail validation, give null.
        return runCatching {
            val parsed = phoneNumberUtil.parse(phoneNumber, getCurrentCountryCode())
            if (phoneNumberUtil.isValidNumber(parsed)) {
                phoneNumberUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164)
            } else {
                null
            }
        }.getOrNull()
    }
}
