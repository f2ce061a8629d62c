/*
 * Verifies an RSA signature over purchase data with SHA1withRSA and the public key from
 * BillingManager. Bad input gives false, while a key that cannot be decoded raises IOException to
 * the caller.
 */
package net.zennorel.data.source.billing

import android.util.Base64
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks that a purchase's data was signed by Google Play with the app's key.
 */
object PurchaseVerifier {

    /**
     * @throws IOException when the app's public key cannot be read
     */
    @Throws(IOException::class)
    fun verifyPurchase(signedData: String, signature: String): Boolean {
        // An empty data string or signature is rejected before any decoding.
        if (signedData.isEmpty() || signature.isEmpty()) {
            return false
        }
        // The key is decoded again on every call, and its failure is the only error that escapes
        // as IOException.
        val key = generatePublicKey(BillingManager.BASE_64_ENCODED_PUBLIC_KEY)
        val signatureBytes = try {
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return false
        }
        // Any algorithm, key or signature error from the JCA becomes false rather than an
        // exception.
        return try {
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(key)
            // The signed data is hashed as UTF-8 bytes, which is Kotlin's default for toByteArray.
            verifier.update(signedData.toByteArray())
            verifier.verify(signatureBytes)
        } catch (e: GeneralSecurityException) {
            false
        }
    }

    @Throws(IOException::class)
    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        try {
            val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: IllegalArgumentException) {
            throw IOException("Invalid key", e)
        } catch (e: GeneralSecurityException) {
            throw IOException("Invalid key", e)
        }
    }
}
