package br.com.mibevel.service

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES (CBC, PKCS#5 padding) of the texts the backend decrypts with the app's secret key: the key
 * and the results in Base64, a new random IV of 16 bytes for each message.
 */
class EncryptionUtils {
    companion object {
        private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

        fun getSecretKeyFromBase64(key: String): SecretKey = SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES")

        fun getIv(): ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }

        fun encrypt(key: SecretKey, iv: ByteArray, plainText: String): String {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
            return Base64.encodeToString(cipher.doFinal(plainText.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        }
    }
}
