package br.com.brasavan.gravador.mobile.feedback

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Vibrator

/** Retorno ao operador: um tom para cada resultado e, se pedido, uma vibração. */
class Feedback(context: Context) {

    private val vibrator = context.getSystemService(Vibrator::class.java)
    private val tons = runCatching { ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80) }.getOrNull()

    fun success(vibrar: Boolean) = emitir(ToneGenerator.TONE_PROP_ACK, 150, vibrar, 80)

    fun failure(vibrar: Boolean) = emitir(ToneGenerator.TONE_PROP_NACK, 400, vibrar, 400)

    /** Tag nova detectada na leitura. */
    fun detected(vibrar: Boolean) = emitir(ToneGenerator.TONE_PROP_BEEP, 80, vibrar, 40)

    @Suppress("DEPRECATION")
    private fun emitir(tom: Int, duracaoMs: Int, vibrar: Boolean, vibracaoMs: Long) {
        tons?.startTone(tom, duracaoMs)
        if (vibrar) vibrator?.vibrate(vibracaoMs)
    }
}
