/*
 * Reads the device's contacts from the Android contacts provider and turns them into Contact
 * values whose emails and phones carry salted SHA-256 hashes. read queries the Contactables table
 * for name, email and phone rows and groups them by contact id into MutableContact accumulators.
 * It then builds each Contact, filling a missing given or family name from the display name. An
 * email is kept only if it matches the platform email pattern, and a phone only if the formatter
 * produces an E.164 form. Contacts left with neither are dropped. The same salt is used by the
 * public toSha256HexLower and by the hashes stored on each email and phone.
 */
package fm.here.core.features.contacts

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.provider.ContactsContract
import android.util.Patterns
import fm.here.base.util.toSha256HexLower
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.toImmutableList
import fm.here.core.features.contacts.data.Contact
import fm.here.core.phonenumber.PhoneNumberFormatter
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import timber.log.Timber

class ContactsRepository(
    private val context: Context,
    private val ioDispatcher: CoroutineDispatcher,
    private val phoneNumberFormatter: PhoneNumberFormatter,
) {
    // Hashes the string with the contacts salt.
    fun toSha256HexLower(value: String): String = value.toSha256HexLower(SHA256_SALT)

    /**
     * Appends the id to the contacts content URI and then the photo directory segment. For
     * example, id 42 yields the URI of contact 42 followed by its photo sub-path.
     */
    fun buildPhotoUri(contactId: Long): Uri =
        Uri.withAppendedPath(
            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
            ContactsContract.Contacts.Photo.CONTENT_DIRECTORY
        )

    /**
     * The query runs on the IO dispatcher. A null cursor from the resolver gives an empty list,
     * and use closes the cursor even when processing a row throws.
     */
    suspend fun read(): PersistentList<Contact> =
        withContext(ioDispatcher) {
            context.contentResolver.query(
                ContactsContract.CommonDataKinds.Contactables.CONTENT_URI,
                PROJECTION,
                SELECTION,
                SELECTION_ARGS,
                ContactsContract.CommonDataKinds.Contactables.SORT_KEY_ALTERNATIVE
            )?.use { cursor ->
                val mutableContacts = mutableMapOf<Long, MutableContact>()

                val start = SystemClock.elapsedRealtime()
                val contactIdIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.CONTACT_ID)
                val displayNameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME)
                val dataIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA1)
                // DATA2 is read both here, as the email or phone type, and below, as the given
                // name. Which meaning applies depends on the row's mimetype.
                val typeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA2)
                val mimeTypeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.MIMETYPE)
                val givenNameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA2)
                val familyNameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA3)

                while (cursor.moveToNext()) {
                    val contactId = cursor.getLong(contactIdIndex)
                    // A contact's rows arrive separately, so each id gets one accumulator that
                    // later rows add to.
                    val contact = mutableContacts.getOrPut(contactId) { MutableContact() }
                    // A blank or missing display name never overwrites one already taken from an
                    // earlier row.
                    cursor.getString(displayNameIndex)?.takeIf { it.isNotBlank() }
                        ?.let { contact.name = it }
                    // Any mimetype outside the three allowed by SELECTION throws
                    // IllegalStateException, which aborts the whole read.
                    when (val mimeType = cursor.getString(mimeTypeIndex)) {
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE -> {
                            cursor.getString(dataIndex)
                                ?.let { contact.emails += cursor.getInt(typeIndex) to it }
                        }

                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE -> {
                            // A later StructuredName row for the same contact replaces both
                            // values, even with null.
                            contact.givenName = cursor.getString(givenNameIndex)
                            contact.familyName = cursor.getString(familyNameIndex)
                        }

                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> {
                            cursor.getString(dataIndex)
                                ?.let { contact.phones += cursor.getInt(typeIndex) to it }
                        }

                        else -> error("Unexpected: $mimeType")
                    }
                }
                val millis = (SystemClock.elapsedRealtime() - start).toInt()
                log.i("Loaded ${mutableContacts.size} contacts in ${millis}ms")

                // mutableMapOf keeps insertion order, so contacts come out in the order their ids
                // first appear in the sorted cursor.
                mutableContacts
                    .map { (id, contact) ->
                        val name = contact.name?.trim()
                        var givenName: String? = contact.givenName
                        if (name != null) {
                            // The given name falls back to the display name up to the first space.
                            // For example, "Ada King Lovelace" gives "Ada", and a name with no
                            // space gives the whole name.
                            givenName = givenName ?: name.substringBefore(" ", name)
                        }
                        // Blank values, whether from the provider or from the split, become null.
                        if (givenName.isNullOrBlank()) {
                            givenName = null
                        }
                        var familyName: String? = contact.familyName
                        if (name != null) {
                            // The family name falls back to everything after the first space, so
                            // "Ada King Lovelace" gives "King Lovelace". A name with no space
                            // gives the empty string, which the blank check below turns into null.
                            familyName = familyName ?: name.substringAfter(" ", "")
                        }
                        if (familyName.isNullOrBlank()) {
                            familyName = null
                        }

                        // The type codes collected with each value are dropped here, and only the
                        // value is validated. Contacts with no valid email and no valid phone are
                        // filtered out after this step.
                        Contact(
                            id = id,
                            displayName = name,
                            givenName = givenName,
                            familyName = familyName,
                            emails = contact.emails.mapNotNull { asValidEmailOrNull(it.second) },
                            phones = contact.phones.mapNotNull { asValidPhoneOrNull(it.second) },
                        )
                    }
                    .filter { it.emails.isNotEmpty() || it.phones.isNotEmpty() }
                    .toImmutableList()
            } ?: emptyImmutableList()
        }

    /**
     * Returns a Phone whose number and salted hash both come from the E.164 form. When the
     * formatter returns null, it logs the raw input at debug level and returns null.
     */
    private fun asValidPhoneOrNull(phoneNumber: String): Contact.Phone? =
        phoneNumberFormatter.formatAsE164(phoneNumber)
            ?.let { Contact.Phone(number = it, hashSha256 = it.toSha256HexLower(SHA256_SALT)) }
            ?: run {
                log.d("Invalid phone number: $phoneNumber")
                null
            }

    // Collects the data rows of one contact before it is turned into a Contact.
    private class MutableContact {
        var name: String? = null
        var givenName: String? = null
        var familyName: String? = null
        /**
         * Pairs of provider type code and raw value, kept in cursor order.
         */
        val emails = mutableListOf<Pair<Int, String>>()
        val phones = mutableListOf<Pair<Int, String>>()
    }

    private companion object {
        private val log get() = Timber.tag("ContactsRepo")

        /**
         * The three placeholders are bound to SELECTION_ARGS, which limits rows to the mimetypes
         * read handles.
         */
        private const val SELECTION = "mimetype in (?, ?, ?)"
        private val SELECTION_ARGS = arrayOf(
            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
        )
        /**
         * read looks up every column by name, so the order here does not affect it.
         */
        private val PROJECTION = arrayOf(
            ContactsContract.CommonDataKinds.Contactables.MIMETYPE,
            ContactsContract.CommonDataKinds.Contactables.CONTACT_ID,
            ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Contactables.DATA2, // given name
            ContactsContract.CommonDataKinds.Contactables.DATA3, // family name
            ContactsContract.CommonDataKinds.Contactables.DATA1, // address or phone number
            ContactsContract.CommonDataKinds.Contactables.DATA2, // address type or phone type
        )

        private const val SHA256_SALT = "SHA256_SALT_PLACEHOLDER"

        /**
         * Trims the address before matching. The hash is taken over the lowercased form while the
         * stored address keeps its case, so two addresses that differ only in letter case get the
         * same hash.
         */
        private fun asValidEmailOrNull(emailAddress: String): Contact.Email? = emailAddress.trim()
            .takeIf { Patterns.EMAIL_ADDRESS.matcher(it).matches() }
            ?.let { Contact.Email(address = it, hashSha256 = it.lowercase().toSha256HexLower(SHA256_SALT)) }
    }
}
