/*
 * Builds the signed message from id, inn, out and phone joined by colons, so id "a", inn 2, out 3
 * and phone "p" sign "a:2:3:p" as UTF-8 bytes.
 */
package app.crypto

import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Signs a code request or a code for the auth channel the server opened: an HMAC-SHA256 keyed by
 * the payload (the code, or the app's signing key) over the channel and the user, Base64 encoded.
 */
object SmsSigner {

    fun sign(id: String, inn: Int, out: Int, payload: ByteArray, phone: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(payload, "HmacSHA256"))
        return Base64.getEncoder().encodeToString(mac.doFinal("$id:$inn:$out:$phone".toByteArray()))
    }
}
