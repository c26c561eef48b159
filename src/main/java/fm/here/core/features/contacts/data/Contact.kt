package fm.here.core.features.contacts.data

/**
 * A device contact with at least one valid email address or phone number. Each address and
 * number carries its salted SHA-256 hash, which is what gets compared with other users.
 */
data class Contact(
    val id: Long,
    val displayName: String?,
    val givenName: String?,
    val familyName: String?,
    val emails: List<Email>,
    val phones: List<Phone>,
) {
    data class Email(val address: String, val hashSha256: String)

    data class Phone(val number: String, val hashSha256: String)
}
