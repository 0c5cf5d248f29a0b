package br.com.brasavan.gravador.mobile

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import br.com.brasavan.gravador.stubs.CentralServer
import com.rscja.deviceapi.RFIDWithUHFBLE
import com.rscja.deviceapi.entity.UHFTAGInfo
import java.nio.file.Paths
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** The server stand-in, one for the test run; the update client is pointed at it before any app starts. */
object Central {
    val server: CentralServer by lazy {
        CentralServer.start(0, Paths.get("stubs/server/central-data.json"))
            .also { System.setProperty("gravador.update.url", it.url()) }
    }
}

const val MAC = "AA:BB:CC:00:11:22"

/** The reader stand-in with one reader in range and the given tags (epc, tid, rssi) in its field. */
fun leitorCom(vararg tags: Triple<String, String, Int>): RFIDWithUHFBLE = RFIDWithUHFBLE.getInstance().apply {
    disconnect()
    readersInRange.clear()
    readersInRange.add(RFIDWithUHFBLE.InRange(MAC, "Leitor UHF 01", -48))
    tagsInField.clear()
    tags.forEach { tagsInField.add(UHFTAGInfo(it.first, it.second, it.third.toString())) }
}

/** Runs the main looper, its clock kept with real time, until [ok] holds; for at most 10 s. */
fun esperar(ok: () -> Boolean) {
    val fim = System.currentTimeMillis() + 10_000
    while (!ok()) {
        check(System.currentTimeMillis() < fim) { "condição não atingida" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}

fun ComposeTestRule.existe(texto: String) = onAllNodesWithText(texto, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.ver(texto: String) = esperar { existe(texto) }

fun ComposeTestRule.clicar(texto: String) = onNodeWithText(texto).performClick()
