package br.com.brasavan.gravador.mobile.reader

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import com.rscja.deviceapi.RFIDWithUHFBLE
import com.rscja.deviceapi.entity.UHFTAGInfo
import com.rscja.deviceapi.interfaces.ConnectionStatus
import com.rscja.deviceapi.interfaces.KeyEventCallback
import java.util.concurrent.ConcurrentHashMap

/**
 * Wrapper FINO sobre a UHFAndroid DeviceAPI (RFIDWithUHFBLE). Expõe só o que o
 * app precisa, usando vocabulário do domínio: tag por TID, gravação EPC↔TID em lote,
 * RSSI e o botão de acionamento do alicate.
 *
 * DOMÍNIO: a chave única é o TID; a gravação seleciona cada tag pelo seu TID.
 *
 * NÃO TOCA NA UI. Devolve Result<>/dados.
 */
class UhfReader {

    private val uhf: RFIDWithUHFBLE = RFIDWithUHFBLE.getInstance()
    private var initialized = false

    /** init é pré-requisito da API. Idempotente. */
    fun init(context: Context): Boolean {
        if (initialized) return true
        // initialized stays false on an exception or a false return, so a later call tries again.
        // The application context avoids holding on to an Activity.
        initialized = runCatching { uhf.init(context.applicationContext) }
            .onFailure { Log.e(TAG, "init falhou", it) }
            .getOrDefault(false)
        return initialized
    }

    /** Estado atual da conexão BLE (para o badge inicial). */
    fun getConnState(): ConnState = when (uhf.connectStatus) {
        ConnectionStatus.CONNECTED -> ConnState.CONNECTED
        ConnectionStatus.CONNECTING -> ConnState.CONNECTING
        else -> ConnState.DISCONNECTED
    }

    // --- Scan BLE ---

    /** Inicia a varredura; onDevice é chamado a cada leitura de advertising. */
    fun startScan(onDevice: (BleDevice) -> Unit) {
        uhf.startScanBTDevices { dev: BluetoothDevice, rssi: Int, record: ByteArray? ->
            // Prefere o nome do scanRecord de advertising (0x09/0x08); se faltar,
            // usa dev.name (que pode ser null). O endereço MAC é o identificador
            // único para conectar.
            val parsed = parseAdvName(record)
            // Reading dev.name can throw, for example when Bluetooth permission is missing. That
            // case is treated as having no name.
            val name = parsed ?: runCatching { dev.name }.getOrNull()
            onDevice(BleDevice(mac = dev.address, name = name, rssi = rssi))
        }
    }

    fun stopScan(): Result<Unit> = runCatching { uhf.stopScanBTDevices() }

    /**
     * Percorre o scanRecord (estrutura TLV: [len][type][dados...]) e devolve o "Complete
     * Local Name" (0x09) ou "Shortened Local Name" (0x08). Devolve null se não houver.
     */
    private fun parseAdvName(record: ByteArray?): String? {
        if (record == null) return null
        var i = 0
        // Stopping at size-1 keeps record[i + 1] in bounds. A len of 0 ends the structures, since
        // whatever follows is padding.
        while (i < record.size - 1) {
            val len = record[i].toInt() and 0xFF
            if (len == 0) break
            val type = record[i + 1].toInt() and 0xFF
            if (type == 0x09 || type == 0x08) {
                val from = i + 2
                // len counts the type byte plus the data, so the name runs from i+2 up to i+1+len,
                // clamped to the record end. For example, [0x05, 0x09, 'A','B','C','D'] gives
                // from=2, to=6, "ABCD".
                val to = (i + 1 + len).coerceAtMost(record.size)
                if (from < to) return String(record, from, to - from, Charsets.UTF_8).trim().ifEmpty { null }
            }
            // Skips the length byte plus len bytes, which lands on the next structure's length
            // byte.
            i += 1 + len
        }
        return null
    }

    /** Conecta por MAC. onState recebe a mudança DE CONEXÃO (CONNECTED/CONNECTING/DISCONNECTED). */
    fun connect(mac: String, onState: (ConnState) -> Unit) {
        uhf.connect(mac) { status, _ ->
            val s = when (status) {
                // Any status other than these two is reported as DISCONNECTED.
                ConnectionStatus.CONNECTED -> ConnState.CONNECTED
                ConnectionStatus.CONNECTING -> ConnState.CONNECTING
                else -> ConnState.DISCONNECTED
            }
            onState(s)
        }
    }

    fun disconnect(): Result<Unit> = runCatching { uhf.disconnect() }

    fun free(): Result<Boolean> = runCatching { uhf.free() }

    /** Inclui RSSI por tag no inventário. */
    fun setSupportRssi(enable: Boolean): Result<Unit> =
        runCatching { uhf.setSupportRssi(enable) }

    /**
     * Registra o hook global do BOTÃO DO ALICATE. onDown/onUp podem ser null para
     * ignorar cada borda; ambos null removem o hook.
     */
    fun setKeyEventCallback(onDown: ((Int) -> Unit)?, onUp: ((Int) -> Unit)?): Result<Unit> =
        runCatching {
            // Passing null to the library removes the hook. Otherwise a single callback wraps both
            // edges, and a null edge is simply ignored.
            if (onDown == null && onUp == null) {
                uhf.setKeyEventCallback(null)
            } else {
                uhf.setKeyEventCallback(object : KeyEventCallback {
                    override fun onKeyDown(keyCode: Int) {
                        onDown?.invoke(keyCode)
                    }

                    override fun onKeyUp(keyCode: Int) {
                        onUp?.invoke(keyCode)
                    }
                })
            }
        }

    // --- Potência de transmissão ---

    /**
     * Lê a potência de transmissão atual no firmware, descartando leituras fora da faixa
     * 1–30. Tenta até [POWER_TENTATIVAS] vezes, com pausa de [POWER_RETRY_MS] ms entre
     * elas. Devolve o primeiro valor válido ou -1 se todas derem inválido.
     */
    fun getPower(): Int {
        repeat(POWER_TENTATIVAS) { tentativa ->
            val bruto = runCatching { uhf.power }
                .onFailure { Log.w(TAG, "getPower falhou", it) }
                .getOrDefault(-1)
            // A failed read falls back to -1, which is outside 1–30 and so is retried like any
            // other invalid value.
            if (bruto in POWER_MIN..POWER_MAX) return bruto
            Log.w(TAG, "getPower devolveu $bruto (tentativa ${tentativa + 1}/$POWER_TENTATIVAS)")
            // No pause after the last attempt. The worst case is 3 reads plus 2 × 400 ms = 800 ms
            // of sleeping.
            if (tentativa < POWER_TENTATIVAS - 1) runCatching { Thread.sleep(POWER_RETRY_MS) }
        }
        return -1
    }

    /** Define a potência de transmissão (1–30). Devolve true se aceito. */
    fun setPower(value: Int): Boolean = runCatching { uhf.setPower(value) }.getOrDefault(false)

    // --- Inventário (contínuo) ---

    /**
     * Inicia o inventário contínuo. Antes de iniciar, para qualquer inventário ativo e
     * ativa [setEPCAndTIDMode] — modo que devolve TID junto com EPC.
     * onTag recebe cada tag lida (TID null se não vier); a mesma tag pode chegar repetida.
     */
    fun startInventory(onTag: (TagRead) -> Unit): Boolean {
        // Stops any running inventory first, so the mode change and the new callback apply to a
        // fresh run.
        runCatching { uhf.stopInventory() }
        runCatching { uhf.setEPCAndTIDMode() }
            .onFailure { Log.w(TAG, "setEPCAndTIDMode falhou, seguindo só com EPC", it) }
        uhf.setInventoryCallback { info ->
            onTag(info.toRead())
        }
        return runCatching { uhf.startInventoryTag() }.getOrDefault(false)
    }

    fun stopInventory(): Boolean = runCatching { uhf.stopInventory() }.getOrDefault(false)

    /**
     * Faz um inventário por [durationMs] ms e devolve uma leitura por TID (a última de
     * cada). Tags sem TID são ignoradas. Lista vazia se o inventário não iniciar.
     */
    fun inventoryDistinct(durationMs: Long): List<TagRead> {
        // The inventory callback writes while this thread reads afterwards, and a concurrent map
        // keeps those accesses consistent. A later read of the same TID replaces the earlier one.
        val porTid = ConcurrentHashMap<String, TagRead>()
        runCatching { uhf.stopInventory() }
        runCatching { uhf.setEPCAndTIDMode() }
        uhf.setInventoryCallback { info ->
            val read = info.toRead()
            read.tid?.takeIf { it.isNotBlank() }?.let { porTid[it] = read }
        }
        if (!runCatching { uhf.startInventoryTag() }.getOrDefault(false)) return emptyList()
        // Blocks the calling thread for the whole durationMs.
        runCatching { Thread.sleep(durationMs) }
        runCatching { uhf.stopInventory() }
        return porTid.values.toList()
    }

    // --- Escrita em lote (domínio por TID) ---

    /**
     * Varre as tags em campo por [WRITE_SCAN_MS] ms e mantém só as com RSSI >= [minRssi].
     * Exige exatamente [expectedCount] tags, todas com TID legível; grava o EPC em cada
     * uma selecionando-a pelo TID. Para na primeira falha (as tags anteriores já ficam
     * gravadas). No sucesso devolve os TIDs formatados por [formatarTid].
     */
    fun writeEpcToTags(
        epc: String,
        expectedCount: Int,
        minRssi: Int = Int.MIN_VALUE,
        accessPwd: String = DEFAULT_PWD
    ): WriteOutcome {
        // A non-numeric RSSI is read as 0, so such tags pass any negative minRssi.
        val tags = inventoryDistinct(WRITE_SCAN_MS).filter { it.rssi >= minRssi }
        // The count is checked before any write, so a mismatch never changes a tag.
        if (tags.size != expectedCount) {
            return WriteOutcome.CountMismatch(tags.size, expectedCount)
        }
        // The return inside map exits writeEpcToTags at once. Tags already written keep the new
        // EPC, and the rest are left untouched.
        val tids = tags.map { tag ->
            val tid = tag.tid?.takeIf { it.isNotBlank() }
                ?: return WriteOutcome.Failure("Tag sem TID legível")
            if (!writeEpcToTid(epc, tid, accessPwd)) {
                return WriteOutcome.Failure("Falha ao gravar a tag TID $tid")
            }
            formatarTid(tid)
        }
        return WriteOutcome.Success(tids)
    }

    /**
     * Grava o EPC na tag com aquele TID (filtro no banco TID, offset 0, comprimento do
     * filtro em bits = nº de dígitos hex × 4). accessPwd = senha de acesso Gen2;
     * "00000000" = nula/aberta.
     */
    private fun writeEpcToTid(epc: String, tid: String, accessPwd: String): Boolean =
        runCatching {
            // The filter length is in bits, at four per hex digit. A 24-digit TID gives a 96-bit
            // filter starting at bit 0 of the TID bank.
            uhf.writeDataToEpc(accessPwd, BANK_TID, 0, tid.length * 4, tid, epc)
        }.getOrDefault(false)

    /** Conversão UHFTAGInfo → TagRead: tid null/vazio vira null; RSSI não numérico vira 0. */
    private fun UHFTAGInfo.toRead(): TagRead = TagRead(
        epc = epc ?: "",
        tid = tid?.takeIf { it.isNotBlank() },
        rssi = rssi?.toIntOrNull() ?: 0
    )

    companion object {
        private const val TAG = "UhfReader"

        // Senha de acesso Gen2 padrão de fábrica ("00000000" = nula/aberta).
        const val DEFAULT_PWD = "00000000"

        // Duração da varredura que antecede a gravação em lote.
        private const val WRITE_SCAN_MS = 1500L

        // Banco de memória TID no esquema de IDs da biblioteca.
        private const val BANK_TID = 2

        // Formato exibido do TID: só os dígitos hex, em maiúsculas e em blocos de 16 bits
        // (4 chars), p.ex. "E280 3404 7800 D47F".
        fun formatarTid(tid: String): String =
            tid.filter { it.isDigit() || it in 'a'..'f' || it in 'A'..'F' }
                .uppercase().chunked(4).joinToString(" ")

        // Faixa plausível do retorno de getPower (1–30 dBm). Fora disso é resposta
        // inválida, não uma potência real.
        private const val POWER_MIN = 1
        private const val POWER_MAX = 30

        // getPower tenta no máximo este tanto (com pausa) antes de desistir.
        private const val POWER_TENTATIVAS = 3
        private const val POWER_RETRY_MS = 400L
    }
}
