package br.com.brasavan.gravador.mobile.net

import android.util.Base64
import java.security.MessageDigest
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

/**
 * Pinagem TLS pelo PIN do pareamento: o SHA-256 (base64) da chave pública do certificado do
 * servidor. Com PIN, confia só num certificado com essa chave, mesmo autoassinado; sem PIN, nada muda.
 */
object PinnedTls {

    fun apply(builder: OkHttpClient.Builder, pin: String?) {
        if (pin.isNullOrBlank()) return
        val trust = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) =
                throw CertificateException("Sem certificado de cliente")

            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                if (chain.isEmpty() || pinDe(chain[0]) != pin) throw CertificateException("Certificado não confere com o PIN")
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
        }
        val ssl = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trust), null) }
        builder.sslSocketFactory(ssl.socketFactory, trust)
            // The pinned key is the server's identity, so the host name need not be in the certificate.
            .hostnameVerifier { _, session ->
                (session.peerCertificates.firstOrNull() as? X509Certificate)?.let { pinDe(it) == pin } ?: false
            }
    }

    private fun pinDe(cert: X509Certificate): String =
        Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(cert.publicKey.encoded), Base64.NO_WRAP)
}
