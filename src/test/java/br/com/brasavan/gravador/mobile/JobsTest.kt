package br.com.brasavan.gravador.mobile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import br.com.brasavan.gravador.mobile.net.ApiClient
import br.com.brasavan.gravador.mobile.net.Session
import com.rscja.deviceapi.RFIDWithUHFBLE
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** One test a job, through MainActivity, with the server stand-in and the reader stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class JobsTest {
    private val server = Central.server

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private val roberto = Triple("E28011700000020A1B2C3D90", "E2801170200012345678AB01", -50)

    private fun entrar(senha: String = "senha123") {
        rule.onNodeWithText("Servidor").performTextReplacement(server.url())
        rule.onNodeWithText("Usuário").performTextReplacement("operador")
        rule.onNodeWithText("Senha").performTextReplacement(senha)
        rule.clicar("Entrar")
    }

    private fun logado() {
        entrar()
        rule.ver("Servidor: online")
    }

    private fun conectar() {
        logado()
        rule.clicar("Procurar leitores")
        rule.ver("Leitor UHF 01")
        rule.clicar("Leitor UHF 01")
        rule.ver("Leitor: conectado")
    }

    private fun buscarESelecionar(termo: String, nome: String) {
        rule.onNodeWithText("Matrícula ou nome").performTextInput(termo)
        rule.clicar("Buscar")
        rule.ver(nome)
        rule.clicar(nome)
    }

    private fun lerRoberto() {
        leitorCom(roberto, Triple("E200000000000000000000CC", "E28011702000000000000C01", -52))
        conectar()
        rule.clicar("Ler")
        rule.clicar("Ler tags")
        rule.ver("Roberto Mendes da Silva")
    }

    @Test fun loginRefusedThenAcceptedShowsUserServerAndNoLicenceThenLogout() {
        entrar("errada")
        rule.ver("Usuário ou senha inválidos")
        entrar()
        rule.ver("Usuário: Operador Teste")
        rule.ver("Servidor: online")
        rule.ver("Sem licença ativa")
        assertTrue(Session.isLoggedIn)
        rule.clicar("Sair")
        rule.ver("Entrar")
        assertFalse(Session.isLoggedIn)
    }

    @Test fun serverBadgeShowsOfflineAndRetries() {
        logado()
        Session.serverUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
        rule.clicar("Servidor: online")
        rule.ver("Servidor: offline")
        Session.serverUrl = server.url()
        rule.clicar("Tentar de novo")
        rule.ver("Servidor: online")
    }

    @Test fun findsConnectsAndDisconnectsTheReaderAndKeepsItsSettings() {
        val leitor = leitorCom()
        conectar()
        rule.clicar("Ajustes")
        rule.ver("Potência: ${leitor.power} dBm")
        val sliders = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        sliders[0].performSemanticsAction(SemanticsActions.SetProgress) { it(12f) }
        esperar { leitor.power == 12 && Session.potencia == 12 }
        sliders[1].performSemanticsAction(SemanticsActions.SetProgress) { it(-60f) }
        rule.onNode(isToggleable()).performClick()
        assertEquals(-60, Session.rssiThreshold)
        assertFalse(Session.vibrar)
        rule.clicar("Desconectar")
        rule.ver("Leitor: desconectado")
    }

    @Test fun searchesSelectsAndClearsAPerson() {
        logado()
        buscarESelecionar("Ana", "Ana Paula Ferreira")
        rule.ver("EPC E28011700000020A1B2C3D01 · 2 tag(s)")
        rule.clicar("Detalhes")
        rule.ver("Foto e detalhes ficam disponíveis após a primeira gravação.")
        rule.clicar("Limpar")
        rule.waitForIdle()
        assertFalse(rule.existe("EPC E28011700000020A1B2C3D01 · 2 tag(s)"))
    }

    @Test fun writesThePersonsEpcIntoTheTagsAndRegistersIt() {
        val leitor = leitorCom(
            Triple("E20000000000000000000B01", "E28011702000000000000B01", -50),
            Triple("E20000000000000000000B02", "E28011702000000000000B02", -55),
        )
        conectar()
        buscarESelecionar("João", "João Carlos Souza")
        rule.clicar("Gravar tags")
        rule.ver("2 tag(s) gravada(s) com sucesso")
        val epc = "E28011700000020A1B2C3D02"
        assertEquals(listOf(epc, epc), leitor.tagsInField.map { it.epc })
        assertEquals("João Carlos Souza", runBlocking { ApiClient.api().buscarPorEpc(epc) }.nome)
    }

    @Test fun readsTagsGroupedByEpcByButtonAndTrigger() {
        lerRoberto()
        rule.ver("Não cadastrado")
        rule.ver("TID E280 1170 2000 1234 5678 AB01 · -50 dBm")
        esperar { !rule.existe("Lendo…") }
        rule.clicar("Limpar leitura")
        rule.waitForIdle()
        assertFalse(rule.existe("Roberto Mendes da Silva"))
        RFIDWithUHFBLE.getInstance().pressTrigger(1)
        rule.ver("Lendo…")
        rule.ver("Roberto Mendes da Silva")
        RFIDWithUHFBLE.getInstance().pressTrigger(1)
        esperar { !rule.existe("Lendo…") }
    }

    @Test fun opensTheDetailFromAReadGroupChangesThePhotoAndWritesAgain() {
        lerRoberto()
        rule.clicar("Roberto Mendes da Silva")
        rule.ver("Matrícula: 0900")
        rule.ver("Tag ${roberto.second} · EPC ${roberto.first}")
        rule.clicar("Trocar foto")
        val foto = File(rule.activity.cacheDir, "foto.png")
        foto.outputStream().use { Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val pedido = generateSequence { shadowOf(rule.activity).nextStartedActivityForResult }
            .first { it.intent.action == Intent.ACTION_GET_CONTENT }
        shadowOf(rule.activity).receiveResult(pedido.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(foto)))
        rule.ver("Foto atualizada")
        val salva = ApiClient.http().newCall(Request.Builder().url("${server.url()}api/colaboradores/1/foto").build())
            .execute().use { it.body!!.bytes() }
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), salva.take(2))
        rule.clicar("Gravar de novo")
        rule.ver("Matrícula 0900 · Manutenção · Mecânico de Manutenção")
    }

    @Test fun revokedDeviceIsLoggedOutWithTheMessage() {
        logado()
        server.revoke(Session.deviceId)
        rule.clicar("Servidor: online")
        rule.ver("Este aparelho foi descredenciado (a licença foi ativada em outro aparelho).")
        assertFalse(Session.isLoggedIn)
    }
}
