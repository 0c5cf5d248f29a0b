/*
 * Lazily builds one shared UpdateApi on first access, using OkHttp with a 15 s connect and 30 s
 * read timeout, Gson decoding, and the gravador.update.url system property as the base URL.
 */
package br.com.brasavan.gravador.mobile.update

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object UpdateClient {
    /**
     * Retrofit rejects a base URL that lacks a trailing slash, so one is appended when absent.
     */
    private fun normalize(url: String) = if (url.endsWith("/")) url else "$url/"

    /**
     * The property is read only once, so changes made after first access have no effect.
     */
    val api: UpdateApi by lazy {
        val http = OkHttpClient.Builder()
            .connectTimeout(15L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .build()
        Retrofit.Builder()
            .baseUrl(normalize(System.getProperty("gravador.update.url", "https://updates.example")))
            .client(http)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(UpdateApi::class.java)
    }
}
