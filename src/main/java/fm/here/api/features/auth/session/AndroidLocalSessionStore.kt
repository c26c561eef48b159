/*
 * Persists one session token per API base URL, encrypted with AES-GCM under an Android Keystore
 * key, in an AtomicFile under no-backup storage. The SHA-256 hex of the base URL names both the
 * key alias and the file. The URL's UTF-8 bytes are bound as AAD, so a blob for one backend fails
 * to decrypt under another. A Mutex serializes read and write on the IO dispatcher. write creates
 * the key on demand while read requires it to exist, and write(null) leaves an empty file that
 * read reports as null.
 */
package fm.here.api.features.auth.session

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.AtomicFile
import java.io.File
import java.io.FileNotFoundException
import java.security.KeyStore
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class AndroidLocalSessionStore(
    context: Context,
    apiBaseUrl: String
) : LocalSessionStore {
    private val aad = apiBaseUrl.toByteArray(Charsets.UTF_8)
    /**
     * The 32-byte digest becomes 64 lowercase hex characters; masking with 0xff stops negative
     * bytes from sign-extending in the format.
     */
    private val backendId = MessageDigest.getInstance("SHA-256").digest(aad)
        .joinToString(separator = "") { byte -> "%02x".format(byte.toInt() and 0xff) }
    private val alias = "here.revived.session.$backendId"
    private val file = AtomicFile(File(context.noBackupFilesDir, "session-$backendId.bin"))
    private val mutex = Mutex()

    override suspend fun read(): String? = withContext(Dispatchers.IO) {
        mutex.withLock {
            // A FileNotFoundException means "no session" only when neither the base file nor its
            // .bak backup exists; every other read failure propagates.
            val stored = runCatching { file.readFully() }.getOrElse { error ->
                if (error is FileNotFoundException &&
                    !file.baseFile.exists() &&
                    !File("${file.baseFile.path}.bak").exists()
                ) {
                    return@withLock null
                }
                throw error
            }
            // An empty file is what write(null) leaves behind.
            if (stored.isEmpty()) return@withLock null
            // Layout: version byte (1), 12-byte GCM IV, ciphertext with tag.
            check(stored.size in 30..8192 && stored[0] == 1.toByte()) { "Invalid stored session" }
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // create = false means read never generates a key, so a lost key fails the check
            // instead of yielding garbage.
            cipher.init(Cipher.DECRYPT_MODE, key(create = false), GCMParameterSpec(128, stored.copyOfRange(1, 13)))
            cipher.updateAAD(aad)
            // doFinal verifies the 128-bit tag, so altered bytes or a different AAD throw here.
            val token = cipher.doFinal(stored.copyOfRange(13, stored.size)).toString(Charsets.UTF_8)
            check(token.isNotBlank()) { "Invalid stored session" }
            token
        }
    }

    override suspend fun write(token: String?) = withContext(Dispatchers.IO) {
        mutex.withLock {
            val payload = token?.let { value ->
                val plaintext = value.toByteArray(Charsets.UTF_8)
                // A blank or oversized token throws IllegalArgumentException before anything is
                // written, which keeps stored blobs within read's size bound.
                require(value.isNotBlank() && plaintext.size <= 8_000) { "Invalid session token" }
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                // No IV is passed, so the provider picks a fresh one on each write; the check
                // below keeps it matching read's 12-byte layout.
                cipher.init(Cipher.ENCRYPT_MODE, key(create = true))
                cipher.updateAAD(aad)
                check(cipher.iv.size == 12) { "Unexpected session encryption IV" }
                // For example, a 20-byte token yields 1 + 12 + 20 + 16 = 49 bytes.
                byteArrayOf(1) + cipher.iv + cipher.doFinal(plaintext)
            } ?: ByteArray(0)
            // finishWrite replaces the file atomically, while failWrite discards partial output so
            // the previous contents survive before the error is rethrown.
            val output = file.startWrite()
            try {
                output.write(payload)
                file.finishWrite(output)
            } catch (error: Exception) {
                file.failWrite(output)
                throw error
            }
        }
    }

    private fun key(create: Boolean): SecretKey {
        // The AndroidKeyStore has to be loaded before it can be queried.
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (keyStore.getKey(alias, null) as? SecretKey)?.let { return it }
        check(create) { "Stored session key is unavailable" }
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        // The key is 256-bit AES, limited to GCM with no padding, for both encrypt and decrypt.
        generator.init(
            KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setKeySize(256)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build()
        )
        return generator.generateKey()
    }
}
