package br.com.brasavan.gravador.mobile.ui

import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.brasavan.gravador.mobile.MobileApp
import br.com.brasavan.gravador.mobile.feedback.ImageUtil
import br.com.brasavan.gravador.mobile.net.ApiClient
import br.com.brasavan.gravador.mobile.net.AppConfigResponse
import br.com.brasavan.gravador.mobile.net.AuthEvents
import br.com.brasavan.gravador.mobile.net.CandidatoDTO
import br.com.brasavan.gravador.mobile.net.ColaboradorDTO
import br.com.brasavan.gravador.mobile.net.Session
import br.com.brasavan.gravador.mobile.reader.ConnState
import br.com.brasavan.gravador.mobile.reader.TagRead
import br.com.brasavan.gravador.mobile.reader.UhfReader
import br.com.brasavan.gravador.mobile.reader.WriteOutcome
import br.com.brasavan.gravador.mobile.update.UpdateManager
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class AppViewModel : ViewModel() {

    internal val _state = MutableStateFlow(AppState())
    val state: StateFlow<AppState> = _state.asStateFlow()

    /**
     * Read through the getter on every use.
     */
    internal val reader: UhfReader get() = MobileApp.reader

    private var breveJob: Job? = null

    // Leitura agrupada por EPC: para cada EPC mantém um mapa TID → último RSSI
    // lido. Ordem de inserção; acesso sincronizado.
    private val grupoMap = LinkedHashMap<String, LinkedHashMap<String, Int>>()

    // Cache EPC → colaborador resolvido, para rotular os grupos da leitura.
    private val epcColab = ConcurrentHashMap<String, ColaboradorDTO>()
    /**
     * EPCs whose lookup returned nothing or failed, so they are not looked up again.
     */
    private val epcMiss: MutableSet<String> =
        Collections.synchronizedSet(HashSet<String>())
    /**
     * EPCs with a lookup currently running.
     */
    private val epcInFlight: MutableSet<String> =
        Collections.synchronizedSet(HashSet<String>())

    init {
        if (Session.isLoggedIn) verificarServidor()   // se já logado, checa o servidor
        verificarAtualizacao()                            // silencioso
        // Reage à revogação remota deste aparelho
        viewModelScope.launch {
            AuthEvents.revoked.collect(RevogarCollector(this@AppViewModel))
        }
    }

    // ── Atualização ─────────────────────────────────────────────────────────

    /**
     * Consulta nova versão, com até 4 tentativas. Falhas vão apenas para o log;
     * sem atualização disponível, nada é mostrado.
     */
    private fun verificarAtualizacao() {
        viewModelScope.launch {
            // There are up to 4 attempts with 4 s after each failure, so the worst case adds 16 s
            // of waiting. A successful check with no update still ends the loop.
            repeat(4) { attempt ->
                val result = runCatching { UpdateManager.check() }
                result.getOrNull()?.let { update ->
                    _state.update { it.copy(update = update) }   // silêncio total se não há
                }
                result.exceptionOrNull()?.let {
                    Log.w("UpdateManager", "check falhou (tentativa ${attempt + 1}/4): $it")
                }
                // Success ends the loop even when check returned null.
                if (result.isSuccess) return@launch
                delay(4_000)
            }
        }
    }

    /** Baixa e instala a atualização disponível. */
    fun baixarEInstalarAtualizacao() {
        val u = _state.value.update ?: return
        _state.update { it.copy(updateDownloading = true, updateProgress = 0, updateError = null) }
        viewModelScope.launch { baixarEInstalar(u) }
    }

    /** Oculta o aviso de atualização. */
    fun dispensarAtualizacao() {
        _state.update { it.copy(update = null, updateError = null) }
    }

    /** Aparelho descredenciado remotamente: encerra a sessão e desconecta o leitor. */
    internal fun aoRevogar() {
        Session.logout()
        reader.stopInventory()
        reader.disconnect()
        // The whole state is replaced. Only serverUrl and the revocation message survive.
        _state.value = AppState(
            serverUrl = Session.serverUrl,
            loginError = "Este aparelho foi descredenciado (a licença foi ativada em outro aparelho).",
        )
    }

    // ── Sessão ──────────────────────────────────────────────────────────────

    fun login(serverUrl: String, username: String, password: String) {
        // The URL is stored before ApiClient.reset().
        Session.serverUrl = serverUrl
        ApiClient.reset()
        _state.update { it.copy(loginLoading = true, loginError = null, serverUrl = Session.serverUrl) }
        viewModelScope.launch { efetuarLogin(this@AppViewModel, username, password) }
    }

    fun logout() {
        Session.logout()
        reader.stopInventory()
        reader.disconnect()
        // Only serverUrl survives the reset.
        _state.value = AppState(serverUrl = Session.serverUrl)
    }

    // ── Leitor ──────────────────────────────────────────────────────────────

    fun startScan() {
        // Each scan starts from an empty list. Devices are deduplicated by mac. The order uses the
        // RSSI of each device's first sighting, because later sightings are ignored.
        _state.update { it.copy(scanning = true, devices = emptyList(), connectError = null) }
        reader.startScan { d ->
            _state.update { cur ->
                if (cur.devices.any { it.mac == d.mac }) cur
                else cur.copy(devices = (cur.devices + d).sortedByDescending { it.rssi })
            }
        }
    }

    fun stopScan() {
        reader.stopScan()
        _state.update { it.copy(scanning = false) }
    }

    fun connect(mac: String) {
        // Scanning is stopped before connecting.
        stopScan()
        _state.update { it.copy(conn = ConnState.CONNECTING, connectError = null) }
        reader.connect(mac) { st ->
            _state.update { it.copy(conn = st) }
            // Trigger registration and power reading run only once the state reaches CONNECTED.
            if (st == ConnState.CONNECTED) aoConectar()
        }
    }

    fun disconnect() {
        // The trigger callbacks are cleared before disconnecting, and lendoGatilho is reset, so a
        // stale trigger reading is not shown as active.
        reader.setKeyEventCallback(null, null)
        reader.disconnect()
        _state.update { it.copy(conn = ConnState.DISCONNECTED, connectError = null, lendoGatilho = false) }
    }

    private fun aoConectar() {
        viewModelScope.launch {
            // Após conectar, registra o callback do gatilho (só o apertar conta)
            // e lê a potência atual do leitor.
            delay(GATILHO_REG_DELAY_MS)
            reader.setKeyEventCallback({ onGatilho(true) }, { onGatilho(false) })
            val lida = withContext(Dispatchers.IO) { lerPotencia() }
            aplicarPotenciaLida(lida)
        }
    }

    /** Aplica a potência lida do leitor (ou o valor de Session, se não lida). */
    private fun aplicarPotenciaLida(lida: Int) {
        // A value of 0 or below means the power was not read. Session.potencia is then kept and
        // shown, and powerLido stays false.
        if (lida > 0) Session.potencia = lida
        _state.update { it.copy(power = if (lida > 0) lida else Session.potencia, powerLido = lida > 0) }
    }

    /** Releitura manual da potência real (alinha leitor e aplicativo). */
    fun recarregarPotencia() {
        // Without a connection this does nothing.
        if (_state.value.conn != ConnState.CONNECTED) return
        viewModelScope.launch {
            val lida = withContext(Dispatchers.IO) { lerPotencia(this@AppViewModel) }
            aplicarPotenciaLida(lida)
        }
    }

    /**
     * Gatilho físico: alterna a leitura por gatilho (inicia ou para).
     * Ignorado sem conexão, durante a gravação ou na leitura contínua.
     */
    private fun onGatilho(pressionado: Boolean) {
        if (!pressionado) return
        viewModelScope.launch {
            val snapshot = _state.value
            // The state is read inside the coroutine. Presses during a write or a continuous
            // reading are ignored, which keeps the write from being disturbed.
            if (snapshot.conn != ConnState.CONNECTED || snapshot.gravando || snapshot.lendoContinuo) {
                return@launch
            }

            if (snapshot.lendoGatilho) {
                reader.stopInventory()
                _state.update { it.copy(lendoGatilho = false) }
            } else {
                // The brief-reading timer is cancelled so it cannot stop the trigger reading once
                // BREVE_MS has passed.
                breveJob?.cancel()
                iniciarLeitura()
                _state.update { it.copy(lendoGatilho = true, lendo = false) }
            }
        }
    }

    /** Define a potência do leitor, grava na sessão e atualiza o estado. */
    fun setPower(value: Int) {
        // The reader is set on the IO dispatcher first. Session and state change only after it
        // returns, so if it throws, neither is updated.
        viewModelScope.launch {
            withContext(Dispatchers.IO) { reader.setPower(value) }
            Session.potencia = value
            _state.update { it.copy(power = value) }
        }
    }

    fun setRssiThreshold(value: Int) {
        Session.rssiThreshold = value
        _state.update { it.copy(rssiThreshold = value) }
    }

    fun setVibrar(value: Boolean) {
        Session.vibrar = value
        _state.update { it.copy(vibrar = value) }
    }

    /** Carrega a licença ativa deste aparelho. */
    fun carregarLicenca() {
        viewModelScope.launch {
            // Any failure leaves licenca as null.
            val lic = runCatching { withContext(Dispatchers.IO) { buscarLicenca() } }.getOrNull()
            _state.update { it.copy(licenca = lic) }
        }
    }

    // ── Feedback de resultado da gravação ───────────────────────────────────

    /** Feedback de sucesso ou falha; vibra conforme a preferência. */
    private fun feedback(ok: Boolean) {
        val vibrar = _state.value.vibrar
        if (ok) MobileApp.feedback.success(vibrar)
        else MobileApp.feedback.failure(vibrar)
    }

    // ── Pessoa ──────────────────────────────────────────────────────────────

    fun setBusca(value: String) = _state.update { it.copy(busca = value) }

    fun buscar() {
        val t = _state.value.busca.trim()
        if (t.isEmpty()) return
        _state.update { it.copy(buscando = true, resultados = emptyList(), selecionado = null) }
        viewModelScope.launch { executarBusca(t) }
    }

    fun selecionar(c: CandidatoDTO) {
        // O candidato não traz o colaboradorId; ele é resolvido depois pelo EPC.
        _state.update {
            it.copy(
                selecionado = PessoaGravacao(
                    matricula = c.matricula ?: "",
                    nome = c.nome,
                    nomeSetor = c.nomeSetor,
                    funcaoNome = c.funcaoNome,
                    epc = c.epc,
                ),
                gravarOk = null,
                gravarMsg = null,
            )
        }
        // Com o EPC, revela o colaboradorId em background para liberar o
        // atalho "Ver detalhes" (disponível para quem já foi gravado antes).
        val epc = c.epc
        if (!epc.isNullOrBlank()) {
            viewModelScope.launch {
                val dto = runCatching {
                    withContext(Dispatchers.IO) { buscarColaborador(epc) }
                }.getOrNull() ?: return@launch
                _state.update { cur ->
                    val sel = cur.selecionado
                    // The lookup may finish after the user picked someone else. The id is applied
                    // only if the selection still has the same matricula.
                    if (sel != null && sel.matricula == (c.matricula ?: ""))
                        cur.copy(selecionado = sel.copy(colaboradorId = dto.id))
                    else cur
                }
            }
        }
    }

    fun limparSelecao() =
        _state.update {
            it.copy(
                selecionado = null,
                gravarOk = null,
                gravarMsg = null,
            )
        }

    // ── Verificação do servidor ────────────────────────────────────────────

    fun verificarServidor() {
        _state.update { it.copy(server = ServerState.CHECKING) }
        viewModelScope.launch {
            val r = runCatching { withContext(Dispatchers.IO) { verificarServidorConfig() } }
            r.onSuccess { cfg ->
                _state.update {
                    it.copy(
                        server = ServerState.ONLINE,
                        qtdeTagsEsperadas = cfg.qtdeTagsEsperadas.coerceAtLeast(1),
                    )
                }
            }
            r.onFailure {
                _state.update { it.copy(server = ServerState.OFFLINE) }
            }
        }
    }


    private suspend fun verificarServidorConfig(): AppConfigResponse {
        // Consulta a configuração do backend fora da thread principal.
        return withContext(Dispatchers.IO) { ApiClient.api().config() }
    }

    // ── Gravar ──────────────────────────────────────────────────────────────

    fun gravar() {
        val st = _state.value
        // The checks run in order and the first failure sets gravarMsg and returns. gravando is never
        // set in those cases.
        val sel = st.selecionado ?: return
        val epc = sel.epc
        if (epc.isNullOrBlank()) {
            _state.update { it.copy(gravarOk = false, gravarMsg = "Pessoa sem EPC definido") }; return
        }
        if (sel.matricula.isBlank()) {
            _state.update { it.copy(gravarOk = false, gravarMsg = "Pessoa sem matrícula") }; return
        }
        if (st.conn != ConnState.CONNECTED) {
            _state.update { it.copy(gravarOk = false, gravarMsg = "Leitor não conectado") }; return
        }
        val qtde = st.qtdeTagsEsperadas
        val rssiMin = st.rssiThreshold
        // Para a leitura contínua antes de gravar.
        if (st.lendoContinuo) reader.stopInventory()
        _state.update { it.copy(gravando = true, gravarOk = null, gravarMsg = null, lendoContinuo = false) }

        viewModelScope.launch {
            // qtde and rssiMin were captured before launching, so changes made during the write do
            // not affect it.
            val outcome = withContext(Dispatchers.IO) { gravarEpc(this@AppViewModel, epc, qtde, rssiMin) }
            when (outcome) {
                is WriteOutcome.Success -> {
                    // The tags are already written at this point. A failure to register is
                    // reported as such, not as a write failure.
                    val resp = runCatching {
                        withContext(Dispatchers.IO) { promoverGravacao(sel, epc, outcome) }
                    }
                    resp.onSuccess { promo ->
                        _state.update {
                            it.copy(
                                gravando = false,
                                gravarOk = promo.sucesso,
                                gravarMsg = if (promo.sucesso) "${outcome.tids.size} tag(s) gravada(s) com sucesso"
                                        else (promo.mensagem ?: "Falha no registro"),
                            )
                        }
                        feedback(promo.sucesso)
                    }.onFailure { e ->
                        _state.update {
                            it.copy(
                                gravando = false,
                                gravarOk = false,
                                gravarMsg = "Tags gravadas, mas falha ao registrar: ${e.message}",
                            )
                        }
                        feedback(false)
                    }
                }
                is WriteOutcome.CountMismatch -> {
                    // found greater than expected means too many tags, otherwise too few. Each
                    // case asks for a different action.
                    val msg = if (outcome.found > outcome.expected)
                        "Há MAIS tags no campo do que o necessário " +
                        "(encontrado ${outcome.found}, esperado ${outcome.expected}). " +
                        "Deixe apenas as ${outcome.expected} e tente de novo."
                    else
                        "Há MENOS tags no campo " +
                        "(encontrado ${outcome.found}, esperado ${outcome.expected}). " +
                        "Aproxime as ${outcome.expected} e tente de novo."
                    _state.update { it.copy(gravando = false, gravarOk = false, gravarMsg = msg) }
                    feedback(false)
                }
                is WriteOutcome.Failure -> {
                    _state.update { it.copy(gravando = false, gravarOk = false, gravarMsg = outcome.message) }
                    feedback(false)
                }
            }
        }
    }

    // ── Leitura (breve / contínua) ──────────────────────────────────────────

    fun lerBreve() {
        val st = _state.value
        if (st.conn != ConnState.CONNECTED) {
            _state.update { it.copy(leituraMsg = "Leitor não conectado") }; return
        }
        // Ignored while continuous reading is active.
        if (st.lendoContinuo) return
        // Each call clears the current groups and restarts the inventory.
        iniciarLeitura()
        _state.update { it.copy(lendo = true) }
        // Calling again cancels the previous timer, so the 3 s window starts over.
        breveJob?.cancel()
        breveJob = viewModelScope.launch {
            delay(BREVE_MS)
            reader.stopInventory()
            _state.update { it.copy(lendo = false) }
        }
    }

    fun limparLeitura() {
        synchronized(grupoMap) { grupoMap.clear() }
        _state.update { it.copy(leituraGrupos = emptyList(), leituraMsg = null) }
    }

    private fun iniciarLeitura() {
        // Groups from the previous reading are cleared before the new inventory starts delivering
        // tags.
        synchronized(grupoMap) { grupoMap.clear() }
        _state.update { it.copy(leituraGrupos = emptyList(), leituraMsg = null) }
        reader.startInventory(::onTagLida)
    }

    /**
     * Tag lida: descarta abaixo do limiar de RSSI ou sem EPC/TID, agrupa por
     * EPC e registra o TID com o RSSI.
     */
    internal fun onTagLida(tag: TagRead) {
        // The threshold is read for every tag. For example, with a threshold of -60, a read at -70
        // is dropped.
        if (tag.rssi < _state.value.rssiThreshold) return // abaixo do threshold: distante
        val epcKey = tag.epc.takeIf { it.isNotBlank() } ?: return
        // TID é essencial: sem ele não dá para dedup confiável, então
        // descartamos a leitura.
        val tid = tag.tid?.takeIf { it.isNotBlank() } ?: return
        // Checking for the key, removing the group and putting it back all happen under one lock.
        // Removing and re-inserting moves the EPC to the end of the insertion order, so the most
        // recently seen EPC is always last. isNew is taken before the removal, because afterwards
        // the key would always look absent.
        val isNewGroup = synchronized(grupoMap) {
            val isNew = !grupoMap.containsKey(epcKey)
            // Move o grupo para o fim da ordem de inserção (mais recente por último).
            val entry = grupoMap.remove(epcKey) ?: LinkedHashMap()
            // A TID read again overwrites its RSSI, so each TID keeps only its latest value.
            entry[tid] = tag.rssi
            grupoMap[epcKey] = entry
            isNew
        }
        // Grupo novo (nova chave-EPC) → bipe; mesma etiqueta relida não apita.
        if (isNewGroup) MobileApp.feedback.detected(_state.value.vibrar)
        resolverEpc(epcKey)   // rotula o grupo com colaborador (em background)
        publicarGrupos()
    }

    /** Resolve o EPC → colaborador uma vez (vai ao servidor), em background. */
    private fun resolverEpc(epc: String) {
        // Each EPC is looked up at most once. It is skipped if already resolved or missed, and
        // epcInFlight.add returns false when a lookup for it is already running, so a burst of
        // reads of the same tag starts one request.
        if (epcColab.containsKey(epc) || epcMiss.contains(epc) || !epcInFlight.add(epc)) return
        viewModelScope.launch {
            val dto = runCatching {
                withContext(Dispatchers.IO) { buscarColaborador(epc) }
            }.getOrNull()
            // The result is stored before the EPC leaves epcInFlight. In the opposite order, a
            // read arriving in between would find it in none of the sets and start a second
            // lookup. A failed request counts as a miss, and epcMiss is never cleared here, so it
            // is not retried.
            if (dto != null) epcColab[epc] = dto else epcMiss.add(epc)
            epcInFlight.remove(epc)
            publicarGrupos()
        }
    }

    /** Publica os grupos (1 EPC = 1 linha, mais recentes primeiro) com seus TIDs. */
    private fun publicarGrupos() {
        val linhas = synchronized(grupoMap) {
            // grupoMap keeps the newest EPC last, so reversing puts it first. Inside a group, TIDs
            // are ordered by strongest RSSI first.
            grupoMap.entries.reversed().map { (epc, mapa) ->
                val colab = epcColab[epc]
                // A miss also counts as resolved. This lets the row tell "still looking up" apart
                // from "no colaborador found".
                val resolvido = epcColab.containsKey(epc) || epcMiss.contains(epc)
                val tids = mapa.entries
                    .map { TidRssi(tid = UhfReader.formatarTid(it.key), rssi = it.value) }
                    .sortedByDescending { it.rssi }
                LeituraGrupo(
                    epc = epc,
                    colaborador = colab,
                    resolvido = resolvido,
                    tags = tids,
                )
            }
        }
        _state.update { it.copy(leituraGrupos = linhas) }
    }

    // ── Detalhes (ficha do colaborador) ─────────────────────────────────────

    /** Abre o detalhe do selecionado, se o colaboradorId já for conhecido. */
    fun abrirDetalheSelecionado() {
        val s = _state.value.selecionado ?: return
        // The colaboradorId is known only after an EPC lookup. Fields the selection lacks are
        // passed as null.
        s.colaboradorId?.let {
            abrirDetalhe(
                ColaboradorDTO(
                    it,
                    s.matricula,
                    s.nome,
                    null,
                    s.nomeSetor,
                    s.funcaoNome,
                    null,
                    s.epc,
                ),
            )
            return
        }
        // Reached only when colaboradorId is still unknown.
        _state.update {
            it.copy(
                gravarMsg = "Foto e detalhes ficam disponíveis após a primeira gravação.",
            )
        }
    }

    fun abrirDetalhe(c: ColaboradorDTO) {
        _state.update {
            it.copy(detalheBase = c, detalhe = null, detalheLoading = true,
                    detalheMsg = null)
        }
        viewModelScope.launch { carregarDetalhe(c) }
    }

    fun fecharDetalhe() = _state.update {
        it.copy(detalheBase = null, detalhe = null, detalheMsg = null)
    }

    /**
     * Usa o colaborador do detalhe como pessoa a gravar e fecha o detalhe.
     */
    fun regravarDoDetalhe() {
        val c = _state.value.detalheBase
        if (c != null) {
            _state.update {
                it.copy(
                    selecionado = PessoaGravacao(
                        matricula = c.matricula ?: "",
                        nome = c.nome,
                        nomeSetor = c.setorNome,
                        funcaoNome = c.funcaoNome,
                        epc = c.epc,
                        colaboradorId = c.id,
                    ),
                    gravarOk = null,
                    gravarMsg = null,
                )
            }
        }
        // The detail closes even when detalheBase was null.
        fecharDetalhe()
    }

    fun trocarFoto(uri: Uri) {
        // Does nothing unless a detail is open.
        val id = _state.value.detalheBase?.id ?: return
        _state.update { it.copy(uploadingFoto = true, detalheMsg = null) }
        trocarFoto(uri, id)
    }

    /** Troca a foto do colaborador enviando a imagem reduzida em JPEG. */
    fun trocarFoto(uri: Uri, id: Long) {
        viewModelScope.launch {
            // A null image, a read error and a failed upload all reach onFailure, which resets
            // uploadingFoto and reports the exception message.
            runCatching {
                withContext(Dispatchers.IO) {
                    val bytes = ImageUtil.readScaledJpeg(MobileApp.appContext, uri) // JPEG reduzido
                        ?: error("Não foi possível ler a imagem")
                    val part = MultipartBody.Part.createFormData("file", "foto.jpg", bytes.toRequestBody("image/jpeg".toMediaType()))
                    // Any reply from this call counts as success below, even with sucesso false.
                    // fotoVersion rises, and the server's mensagem replaces the default text when
                    // present.
                    ApiClient.api().uploadFoto(id, part)
                }
            }.onSuccess { resp ->
                _state.update { it.copy(uploadingFoto = false, fotoVersion = it.fotoVersion + 1, detalheMsg = resp.mensagem ?: if (resp.sucesso) "Foto atualizada" else "Falha ao enviar foto") }
                feedback(resp.sucesso)
            }.onFailure { e ->
                _state.update { it.copy(uploadingFoto = false, detalheMsg = "Falha ao enviar foto: ${e.message}") }
                feedback(false)
            }
        }
    }

    override fun onCleared() {
        // Stops any running inventory when the ViewModel is discarded.
        reader.stopInventory()
    }

    private companion object {
        const val BREVE_MS = 3_000L // duração da leitura breve
        const val GATILHO_REG_DELAY_MS = 300L
    }
}
