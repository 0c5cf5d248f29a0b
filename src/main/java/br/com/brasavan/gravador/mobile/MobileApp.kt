package br.com.brasavan.gravador.mobile

import android.app.Application
import android.content.Context
import br.com.brasavan.gravador.mobile.feedback.Feedback
import br.com.brasavan.gravador.mobile.net.Session
import br.com.brasavan.gravador.mobile.reader.UhfReader

/** Aplicação: prepara a sessão, o leitor UHF e o retorno ao operador. */
class MobileApp : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        Session.init(this)
        reader.init(this)
        feedback = Feedback(this)
    }

    companion object {
        lateinit var appContext: Context
            private set

        /** O único leitor do app. */
        val reader: UhfReader by lazy { UhfReader() }

        lateinit var feedback: Feedback
            private set
    }
}
