package br.com.brasavan.gravador.mobile.net

import android.content.Context
import coil.ImageLoader
import okhttp3.OkHttpClient

/**
 * ImageLoader do Coil compartilhando o mesmo OkHttpClient do ApiClient.
 * O loader e recriado sempre que o ApiClient passa a usar outro cliente.
 */
object ImageClient {

    @Volatile private var cached: ImageLoader? = null
    @Volatile private var cachedHttp: OkHttpClient? = null

    @Synchronized
    fun loader(context: Context): ImageLoader {
        val http = ApiClient.http()
        // Reused only while ApiClient returns the identical client; otherwise rebuilt.
        cached?.let { if (cachedHttp === http) return it }
        // Application context, so the cached loader never holds an Activity.
        val loader = ImageLoader.Builder(context.applicationContext)
            .okHttpClient(http)
            .build()
        cached = loader
        cachedHttp = http
        return loader
    }
}
