/*
 * Defines how a server's certificate chain is checked and returned, throwing
 * SSLPeerUnverifiedException on failure.
 */
package app.tls

import java.security.cert.Certificate
import javax.net.ssl.SSLPeerUnverifiedException

abstract class CertificateChainCleaner {
    @Throws(SSLPeerUnverifiedException::class)
    abstract fun checkServerTrusted(authType: String, chain: List<Certificate>): List<Certificate>
}
