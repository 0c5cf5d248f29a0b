/*
 * Builds one Retrofit GravadorApi and the OkHttpClient behind it, and caches both until
 * Session.serverUrl changes or reset() clears them. The client adds the session JWT, when there is
 * one, and the device id and label headers to each request. Any 403 response whose body contains
 * DEVICE_REVOKED triggers AuthEvents.notifyRevoked(). api() and http() return the same cached
 * client, so requests through either get the same headers and the pinning set by PinnedTls.
 */
package br.com.brasavan.gravador.mobile.net

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    @Volatile private var cached: GravadorApi? = null
    @Volatile private var cachedHttp: OkHttpClient? = null
    @Volatile private var cachedUrl: String? = null

    fun api(): GravadorApi = atual().first

    /**
     * HTTP client (pinado + headers de sessão), o mesmo usado pela API Retrofit.
     */
    fun http(): OkHttpClient = atual().second

    /** Força rebuild do client na próxima chamada. */
    fun reset() {
        cached = null
        cachedHttp = null
        cachedUrl = null
    }

    @Synchronized
    private fun atual(): Pair<GravadorApi, OkHttpClient> {
        val baseUrl = Session.serverUrl
        val cachedLocal = cached
        val cachedHttpLocal = cachedHttp
        // The cached pair is reused only while both objects exist and the URL still matches;
        // pointing Session.serverUrl at another server makes the next call build a new client.
        if (cachedLocal != null && cachedHttpLocal != null && cachedUrl == baseUrl) return Pair(cachedLocal, cachedHttpLocal)
        val http = buildHttp()
        val novo = build(baseUrl, http)
        cached = novo
        cachedHttp = http
        cachedUrl = baseUrl
        return Pair(novo, http)
    }

    private fun buildHttp(): OkHttpClient {
        val logging = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
        val builder = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain ->
                val req = chain.request().newBuilder()
                Session.jwt?.let { req.header("Authorization", "Bearer $it") }
                req.header("X-Device-Id", Session.deviceId)
                req.header("X-Device-Label", Session.deviceLabel)

                val resp = chain.proceed(req.build())

                // Detecta DEVICE_REVOKED em qualquer 403 que volta do servidor.
                // Usa peekBody pra não consumir o stream da response downstream
                // (permite que o caller ainda leia o errorBody normalmente).
                if (resp.code == 403) {
                    // Only the first 1024 body bytes are searched, so the marker must appear near
                    // the start of the error body.
                    val peek = resp.peekBody(1024)
                    if (peek.string().contains("DEVICE_REVOKED")) {
                        AuthEvents.notifyRevoked()
                    }
                }

                resp
            })
            .addInterceptor(logging)
        // The pin is read only when the client is built; since the cache compares only the URL, a
        // new pin with the same URL takes effect only after reset().
        PinnedTls.apply(builder, Session.serverPin)
        return builder.build()
    }

    private fun build(baseUrl: String, client: OkHttpClient): GravadorApi {
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        return retrofit.create(GravadorApi::class.java)
    }
}
