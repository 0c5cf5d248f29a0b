package br.com.brasavan.gravador.mobile

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The update dialog: a newer version is published before the app starts, where it is checked. */
@RunWith(RobolectricTestRunner::class)
class AtualizacaoTest {
    private val server = Central.server.apply { setLatestVersionCode(2) }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @After fun semVersaoNova() = server.setLatestVersionCode(1)

    @Test fun downloadsTheNewVersionAndOpensTheInstaller() {
        val app = RuntimeEnvironment.getApplication()
        rule.ver("Atualização disponível")
        rule.clicar("Atualizar")
        val abertas = mutableListOf<Intent>()
        esperar { shadowOf(app).nextStartedActivity?.let { abertas += it }; abertas.any { it.action == Intent.ACTION_VIEW } }
        val instalador = abertas.last()
        assertEquals(Intent.ACTION_VIEW, instalador.action)
        assertEquals("application/vnd.android.package-archive", instalador.type)
        assertEquals("stand-in apk\n", File(app.cacheDir, "atualizacao.apk").readText())
    }

    @Test fun dismissClosesTheDialog() {
        rule.ver("Atualização disponível")
        rule.clicar("Agora não")
        esperar { !rule.existe("Atualização disponível") }
    }
}
