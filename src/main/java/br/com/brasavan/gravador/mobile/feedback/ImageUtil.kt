package br.com.brasavan.gravador.mobile.feedback

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt

/** Prepara fotos para envio: reduz a imagem e a codifica em JPEG. */
object ImageUtil {

    private const val MAX_LADO = 1024
    private const val QUALIDADE = 85

    /** Lê a imagem do uri, reduz o maior lado a [MAX_LADO] px e devolve os bytes JPEG; null se não der para ler. */
    fun readScaledJpeg(context: Context, uri: Uri): ByteArray? = runCatching {
        val resolver = context.contentResolver
        val limites = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        (resolver.openInputStream(uri) ?: return null).use { BitmapFactory.decodeStream(it, null, limites) }
        if (limites.outWidth <= 0 || limites.outHeight <= 0) return null
        var amostra = 1
        while (maxOf(limites.outWidth, limites.outHeight) / (amostra * 2) >= MAX_LADO) amostra *= 2
        val opcoes = BitmapFactory.Options().apply { inSampleSize = amostra }
        val lida = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opcoes) } ?: return null
        val escala = MAX_LADO.toFloat() / maxOf(lida.width, lida.height)
        val final = if (escala < 1f) {
            Bitmap.createScaledBitmap(lida, (lida.width * escala).roundToInt(), (lida.height * escala).roundToInt(), true)
        } else lida
        ByteArrayOutputStream().use { out ->
            final.compress(Bitmap.CompressFormat.JPEG, QUALIDADE, out)
            out.toByteArray()
        }
    }.getOrNull()
}
