/*
 * Robolectric tests of the app's rules, run against the shared server `Central.server` and a
 * simulated reader whose field of tags the tests fill and then inspect. The `logado` and
 * `conectado` helpers move an `AppViewModel` through login and then connection. Each wait uses
 * `esperar` on the view model's state, because its work completes asynchronously. `Session` and
 * `ApiClient` are global, so a test that points `Session` at its own `MockWebServer` calls
 * `ApiClient.reset()` before the client is used again.
 */
package br.com.brasavan.gravador.mobile

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import br.com.brasavan.gravador.mobile.feedback.ImageUtil
import br.com.brasavan.gravador.mobile.net.ApiClient
import br.com.brasavan.gravador.mobile.net.CandidatoDTO
import br.com.brasavan.gravador.mobile.net.ColaboradorDTO
import br.com.brasavan.gravador.mobile.net.Session
import br.com.brasavan.gravador.mobile.reader.ConnState
import br.com.brasavan.gravador.mobile.ui.AppViewModel
import br.com.brasavan.gravador.mobile.ui.TidRssi
import br.com.brasavan.gravador.mobile.update.UpdateManager
import java.io.File
import java.security.MessageDigest
import java.util.Base64
import javax.net.ssl.SSLException
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RegrasTest {
    private val server = Central.server
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Treats `qtdeTagsEsperadas` reaching 2 as the sign that login has completed. The write test
     * relies on that 2 as the expected tag count in its messages.
     */
    private fun logado(): AppViewModel = AppViewModel().also { vm ->
        vm.login(server.url(), "operador", "senha123")
        esperar { vm.state.value.qtdeTagsEsperadas == 2 }
    }

    private fun conectado(vm: AppViewModel) {
        vm.connect(MAC)
        esperar { vm.state.value.conn == ConnState.CONNECTED }
    }

    @Test fun writeRefusalsLeaveTheTagsUnchanged() {
        // The field starts with a single tag, one short of the two expected.
        val leitor = leitorCom(Triple("E20000000000000000000A01", "E28011702000000000000A01", -50))
        val vm = logado()
        val joao = CandidatoDTO(102, "1002", "João Carlos Souza", null, null, null, null, null, null, "E28011700000020A1B2C3D02")
        vm.selecionar(joao)
        // Each attempt must end with `gravarOk` false, and it hands back the refusal message so
        // the caller can check which rule refused it.
        fun gravar(): String? {
            vm.gravar()
            esperar { !vm.state.value.gravando }
            assertEquals(false, vm.state.value.gravarOk)
            return vm.state.value.gravarMsg
        }
        // Before `connect`, the refusal comes from the connection check.
        assertEquals("Leitor não conectado", gravar())
        conectado(vm)
        assertTrue(gravar()!!.startsWith("Há MENOS tags no campo (encontrado 1, esperado 2)"))
        // These two additions make three tags in the field, one more than expected.
        leitor.tagsInField.add(com.rscja.deviceapi.entity.UHFTAGInfo("E20000000000000000000A02", "E28011702000000000000A02", "-52"))
        leitor.tagsInField.add(com.rscja.deviceapi.entity.UHFTAGInfo("E20000000000000000000A03", "E28011702000000000000A03", "-54"))
        assertTrue(gravar()!!.startsWith("Há MAIS tags no campo do que o necessário (encontrado 3, esperado 2)"))
        // The field still holds three tags here, yet the message is about the missing EPC, so that
        // check is made ahead of the tag count.
        vm.selecionar(joao.copy(epc = null))
        assertEquals("Pessoa sem EPC definido", gravar())
        // All three tags keep their original EPC endings, so none of the refused attempts wrote to
        // any tag.
        assertEquals(listOf("A01", "A02", "A03"), leitor.tagsInField.map { it.epc.takeLast(3) })
    }

    /**
     * With a threshold of -70, tag BB at -75 is dropped. The two AA tags remain and form one
     * group, listed strongest first: -50 before -58. Each TID is shown in blocks of four hex
     * digits separated by spaces.
     */
    @Test fun readingDropsTagsBelowTheRssiThresholdAndGroupsTheRestByEpc() {
        leitorCom(
            Triple("E200000000000000000000AA", "E28011702000000000000001", -58),
            Triple("E200000000000000000000AA", "E28011702000000000000002", -50),
            Triple("E200000000000000000000BB", "E28011702000000000000003", -75),
        )
        val vm = logado()
        conectado(vm)
        vm.setRssiThreshold(-70)
        vm.lerBreve()
        // Waits for the reading to begin first, so the next wait cannot pass on the idle state
        // from before `lerBreve`.
        esperar { vm.state.value.lendo }
        esperar { !vm.state.value.lendo } // the brief reading stops by itself after 3 s
        val grupos = vm.state.value.leituraGrupos
        assertEquals(listOf("E200000000000000000000AA"), grupos.map { it.epc })
        assertEquals(
            listOf(TidRssi("E280 1170 2000 0000 0000 0002", -50), TidRssi("E280 1170 2000 0000 0000 0001", -58)),
            grupos[0].tags,
        )
    }

    /**
     * With the server's latest version code at 1, no update is offered; at 2, it is. The `finally`
     * puts the code back to 1 because the server is shared with the other tests.
     */
    @Test fun updateCheckOffersOnlyAVersionNewerThanTheInstalledOne() = runBlocking {
        assertNull(UpdateManager.check())
        server.setLatestVersionCode(2)
        try {
            assertEquals(2, UpdateManager.check()?.versionCode)
        } finally {
            server.setLatestVersionCode(1)
        }
    }

    /**
     * The pin is the Base64 SHA-256 digest of the certificate's encoded public key. A matching pin
     * lets the self-signed server through, and a pin from an unrelated key must make the TLS
     * handshake fail.
     */
    @Test fun pinnedClientTrustsOnlyThePinnedSelfSignedKeyAndSendsTheSessionHeaders() {
        val cert = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        val tls = MockWebServer().apply {
            useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false)
            enqueue(MockResponse().setBody("""{"qtdeTagsEsperadas":3}"""))
            start()
        }
        fun pin(c: HeldCertificate) =
            Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(c.keyPair.public.encoded))
        val url = tls.url("/").toString()
        Session.serverUrl = url
        Session.jwt = "token-1"
        Session.setScannedPin(url, pin(cert))
        // Rebuilds the client so it picks up the new URL, token and pin.
        ApiClient.reset()
        assertEquals(3, runBlocking { ApiClient.api().config() }.qtdeTagsEsperadas)
        val req = tls.takeRequest()
        assertEquals("Bearer token-1", req.getHeader("Authorization"))
        assertEquals(Session.deviceId, req.getHeader("X-Device-Id"))
        // A fresh `HeldCertificate` has its own key pair, so this pin can never match the server's
        // key.
        Session.setScannedPin(url, pin(HeldCertificate.Builder().build()))
        ApiClient.reset()
        // The handshake fails before any request is sent, so no second queued response is needed.
        assertTrue(runCatching { runBlocking { ApiClient.api().config() } }.exceptionOrNull() is SSLException)
        tls.shutdown()
    }

    @Test fun detailWithoutTheHistoryFieldHasAnEmptyHistory() {
        val api = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                // Every request gets the same body, which has no `historicoRecente` field. The
                // view model must turn that absence into an empty list rather than null.
                override fun dispatch(request: RecordedRequest) = MockResponse().setBody("""{"id":7,"nome":"Fulano"}""")
            }
            start()
        }
        Session.serverUrl = api.url("/").toString()
        ApiClient.reset()
        val vm = AppViewModel()
        vm.abrirDetalhe(ColaboradorDTO(7, "0007", "Fulano", null, null, null, null, null))
        esperar { !vm.state.value.detalheLoading }
        assertEquals(emptyList<Any>(), vm.state.value.detalhe!!.historicoRecente)
        api.shutdown()
    }

    @Test fun readScaledJpegShrinksTheImageAndGivesNullForAnUnreadableUri() {
        val png = File(context.cacheDir, "grande.png")
        // A 3000×2000 PNG, larger than the cap checked below.
        png.outputStream().use { Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val jpeg = ImageUtil.readScaledJpeg(context, Uri.fromFile(png))!!
        val lida = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        // The width is capped at 1024 and the 3:2 ratio is kept: 2000·1024/3000 = 682.67, which
        // rounds to 683.
        assertEquals(listOf(1024, 683), listOf(lida.width, lida.height))
        // `FF D8` is the JPEG start-of-image marker, so the output is a JPEG even though the input
        // was a PNG.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), jpeg.take(2))
        // A file that does not exist gives null instead of an exception.
        assertNull(ImageUtil.readScaledJpeg(context, Uri.fromFile(File(context.cacheDir, "nao-existe.jpg"))))
    }
}
