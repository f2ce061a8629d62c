package app.tls

import java.security.cert.X509Certificate

/** Finds the known CA certificate whose key signed a given certificate, or null. */
fun interface IssuerCertificateLookup {
    /**
     * Returns null when no held certificate both matches the issuer name and verifies the
     * signature.
     */
    fun findIssuer(cert: X509Certificate): X509Certificate?
}
