/*
 * Indexes CA certificates by subject name. findIssuer then takes the CAs whose subject matches a
 * certificate's issuer name and returns the first one whose public key verifies its signature.
 */
package app.tls

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

/** An [IssuerCertificateLookup] over CA certificates held in memory, indexed by subject. */
class MapIssuerCertificateLookup(vararg caCerts: X509Certificate) :
    IssuerCertificateLookup {

    /**
     * Several CAs can share one subject name, so each name maps to a set.
     */
    val issuerMap = mutableMapOf<X500Principal, MutableSet<X509Certificate>>()

    init {
        for (cert in caCerts) {
            issuerMap.getOrPut(cert.subjectX500Principal) { mutableSetOf() }.add(cert)
        }
    }

    override fun findIssuer(cert: X509Certificate): X509Certificate? =
        issuerMap[cert.issuerX500Principal]?.firstOrNull { candidate ->
            try {
                // verify throws when the signature doesn't match, and any exception rejects the
                // candidate.
                cert.verify(candidate.publicKey)
                true
            } catch (_: Exception) {
                false
            }
        }

    /**
     * Two lookups are equal when they hold the same CA sets per subject.
     */
    override fun equals(other: Any?) = other === this ||
        other is MapIssuerCertificateLookup && other.issuerMap == issuerMap

    override fun hashCode(): Int {
        return issuerMap.hashCode()
    }
}
