package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.net.CandidatoDTO
import br.com.brasavan.gravador.mobile.net.ColaboradorDTO
import br.com.brasavan.gravador.mobile.net.ColaboradorDetalheDTO
import br.com.brasavan.gravador.mobile.net.LicencaInfo
import br.com.brasavan.gravador.mobile.net.Session
import br.com.brasavan.gravador.mobile.reader.BleDevice
import br.com.brasavan.gravador.mobile.reader.ConnState
import br.com.brasavan.gravador.mobile.update.UpdateManager

/** Estado completo da UI. */
data class AppState(
    // --- sessão / servidor ---
    val loggedIn: Boolean = Session.isLoggedIn,
    val usuario: String? = Session.usuarioNome,
    val serverUrl: String = Session.serverUrl,
    val loginLoading: Boolean = false,
    val loginError: String? = null,
    val conn: ConnState = ConnState.DISCONNECTED,
    val server: ServerState = ServerState.CHECKING,

    // --- leitor (conexão) ---
    val scanning: Boolean = false,
    val devices: List<BleDevice> = emptyList(),
    val connectError: String? = null,
    val power: Int = Session.potencia,
    val powerLido: Boolean = false,
    val licenca: LicencaInfo? = null,

    // --- gravador ---
    val rssiThreshold: Int = Session.rssiThreshold,
    val vibrar: Boolean = Session.vibrar,
    val busca: String = "",
    val buscando: Boolean = false,
    val resultados: List<CandidatoDTO> = emptyList(),
    val selecionado: PessoaGravacao? = null,
    val qtdeTagsEsperadas: Int = 1,
    val gravando: Boolean = false,
    val gravarOk: Boolean? = null,
    val gravarMsg: String? = null,

    // --- leitura ---
    val lendo: Boolean = false,
    val lendoContinuo: Boolean = false,
    val lendoGatilho: Boolean = false,
    val leituraGrupos: List<LeituraGrupo> = emptyList(),
    val leituraMsg: String? = null,

    // --- detalhe do colaborador ---
    val detalheBase: ColaboradorDTO? = null,
    val detalhe: ColaboradorDetalheDTO? = null,
    val detalheLoading: Boolean = false,
    val uploadingFoto: Boolean = false,
    val detalheMsg: String? = null,
    val fotoVersion: Int = 0,

    // --- atualização do app ---
    val update: UpdateManager.UpdateInfo? = null,
    val updateDownloading: Boolean = false,
    val updateProgress: Int = 0,
    val updateError: String? = null,
)
