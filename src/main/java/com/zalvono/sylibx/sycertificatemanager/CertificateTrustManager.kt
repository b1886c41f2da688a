package com.zalvono.sylibx.sycertificatemanager

import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Trusts the server certificates the system trusts and the ones the user trusted in the
 * certificate manager; any other throws [UntrustedCertificateException].
 */
class CertificateTrustManager : X509TrustManager {
    private val system = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        .apply { init(null as KeyStore?) }.trustManagers.filterIsInstance<X509TrustManager>().first()

    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) = system.checkClientTrusted(chain, authType)

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        try {
            system.checkServerTrusted(chain, authType)
        } catch (e: CertificateException) {
            if (!CertificateStorageManager.isTrusted(chain[0])) throw UntrustedCertificateException(chain[0], e)
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = system.acceptedIssuers
}

/** A server certificate that neither the system nor the user trusts; the trust prompt shows it. */
class UntrustedCertificateException(val certificate: X509Certificate, cause: Throwable) : CertificateException(cause)
