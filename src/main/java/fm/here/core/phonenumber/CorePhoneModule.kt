/*
 * Registers one shared PhoneNumberFormatter built on the library's PhoneNumberUtil singleton.
 */
package fm.here.core.phonenumber

import com.google.i18n.phonenumbers.PhoneNumberUtil
import org.koin.dsl.module

val CorePhoneNumberModule = module {
    single {
        PhoneNumberFormatter(PhoneNumberUtil.getInstance())
    }
}
