package br.com.brasavan.gravador.mobile.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import br.com.brasavan.gravador.mobile.net.ImageClient
import br.com.brasavan.gravador.mobile.net.Session
import br.com.brasavan.gravador.mobile.reader.ConnState
import br.com.brasavan.gravador.mobile.update.UpdateManager
import coil.compose.AsyncImage
import kotlin.math.roundToInt

private val VERDE = Color(0xFF1B5E20)
private val VERMELHO = Color(0xFFB71C1C)

/** Raiz da UI: login ou tela principal, e o aviso de atualização por cima. */
@Composable
fun App(vm: AppViewModel) {
    val st by vm.state.collectAsState()
    MaterialTheme {
        Surface(Modifier.fillMaxSize()) {
            when {
                !st.loggedIn -> LoginTela(st, vm)
                st.detalheBase != null -> DetalheTela(st, vm)
                else -> PrincipalTela(st, vm)
            }
            st.update?.let { AtualizacaoDialog(it, st, vm) }
        }
    }
}

/** Uma mensagem: verde no sucesso, vermelha na falha, na cor do texto quando não é nem um nem outro. */
@Composable
private fun Mensagem(texto: String?, ok: Boolean? = false) {
    if (texto != null) Text(texto, color = when (ok) { true -> VERDE; false -> VERMELHO; null -> Color.Unspecified })
}

/** Foto do colaborador, pelo caminho do upload, com a versão para furar o cache. */
@Composable
internal fun Foto(id: Long, fotoVersion: Int, tamanhoDp: Int) {
    val context = LocalContext.current
    AsyncImage(
        model = "${Session.serverUrl}api/colaboradores/$id/foto?v=$fotoVersion",
        imageLoader = ImageClient.loader(context),
        contentDescription = "Foto",
        modifier = Modifier.size(tamanhoDp.dp),
    )
}

@Composable
private fun LoginTela(st: AppState, vm: AppViewModel) {
    var url by remember { mutableStateOf(st.serverUrl) }
    var usuario by remember { mutableStateOf("") }
    var senha by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text("Gravador de tags", style = MaterialTheme.typography.headlineSmall)
        OutlinedTextField(url, { url = it }, label = { Text("Servidor") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(usuario, { usuario = it }, label = { Text("Usuário") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(
            senha, { senha = it }, label = { Text("Senha") },
            visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth(),
        )
        Button(onClick = { vm.login(url, usuario, senha) }, enabled = !st.loginLoading) { Text("Entrar") }
        if (st.loginLoading) CircularProgressIndicator()
        Mensagem(st.loginError)
    }
}

@Composable
private fun PrincipalTela(st: AppState, vm: AppViewModel) {
    var aba by remember { mutableIntStateOf(0) }
    var leitores by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { vm.carregarLicenca() }
    Column(Modifier.fillMaxSize().padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Usuário: ${st.usuario ?: "-"}", Modifier.weight(1f))
            TextButton(onClick = LogoutAction(vm)) { Text("Sair") }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            val servidor = when (st.server) {
                ServerState.CHECKING -> "verificando…"
                ServerState.ONLINE -> "online"
                ServerState.OFFLINE -> "offline"
            }
            Text(
                "Servidor: $servidor", Modifier.clickable(onClick = ServerCheckAction(vm)),
                color = if (st.server == ServerState.OFFLINE) VERMELHO else Color.Unspecified,
            )
            if (st.server == ServerState.OFFLINE) TextButton(onClick = ServerCheckRetry(vm)) { Text("Tentar de novo") }
        }
        Text(st.licenca?.let { "Licença: ${it.cliente ?: "ativa"}${it.validade?.let { v -> " até $v" } ?: ""}" } ?: "Sem licença ativa")
        Row(verticalAlignment = Alignment.CenterVertically) {
            val leitor = when (st.conn) {
                ConnState.CONNECTED -> "conectado"
                ConnState.CONNECTING -> "conectando…"
                ConnState.DISCONNECTED -> "desconectado"
            }
            Text("Leitor: $leitor", Modifier.weight(1f))
            if (st.conn == ConnState.CONNECTED) {
                TextButton(onClick = { vm.disconnect() }) { Text("Desconectar") }
            } else {
                TextButton(onClick = { leitores = true; vm.startScan() }) { Text("Procurar leitores") }
            }
        }
        Mensagem(st.connectError)
        TabRow(selectedTabIndex = aba) {
            Tab(aba == 0, { aba = 0 }, text = { Text("Gravar") })
            Tab(aba == 1, { aba = 1 }, text = { Text("Ler") })
            Tab(aba == 2, { aba = 2 }, text = { Text("Ajustes") })
        }
        when (aba) {
            0 -> GravarAba(st, vm)
            1 -> LerAba(st, vm)
            else -> Ajustes(st, vm)
        }
    }
    if (leitores) LeitoresDialog(st, vm) { leitores = false; vm.stopScan() }
}

@Composable
private fun Ajustes(st: AppState, vm: AppViewModel) {
    var potencia by remember(st.power) { mutableFloatStateOf(st.power.toFloat()) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Potência: ${potencia.roundToInt()} dBm${if (st.powerLido) "" else " (não lida)"}", Modifier.weight(1f))
        TextButton(onClick = { vm.recarregarPotencia() }) { Text("Ler potência") }
    }
    Slider(
        value = potencia, onValueChange = { potencia = it },
        onValueChangeFinished = { vm.setPower(potencia.roundToInt()) },
        valueRange = Session.POWER_MIN.toFloat()..Session.POWER_MAX.toFloat(),
    )
    Text("RSSI mínimo: ${st.rssiThreshold} dBm")
    Slider(
        value = st.rssiThreshold.toFloat(), onValueChange = { vm.setRssiThreshold(it.roundToInt()) },
        valueRange = Session.RSSI_MIN.toFloat()..Session.RSSI_MAX.toFloat(),
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Vibrar", Modifier.weight(1f))
        Switch(checked = st.vibrar, onCheckedChange = VibrarFunctionRef(vm))
    }
}

@Composable
private fun LeitoresDialog(st: AppState, vm: AppViewModel, onDismiss: () -> Unit) {
    val devices = st.devices
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Fechar") } },
        title = { Text("Leitores") },
        text = {
            Column {
                if (st.scanning) LinearProgressIndicator(Modifier.fillMaxWidth())
                val content = DeviceItemContent(devices, vm, onDismiss)
                LazyColumn(Modifier.heightIn(max = 320.dp)) {
                    items(
                        devices.size,
                        key = DeviceItemKey({ it.mac }, devices),
                        contentType = DeviceItemContentType(DeviceNullContentType, devices),
                    ) { content(this, it) }
                }
            }
        },
    )
}

@Composable
private fun GravarAba(st: AppState, vm: AppViewModel) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(st.busca, vm::setBusca, label = { Text("Matrícula ou nome") }, modifier = Modifier.weight(1f))
            Button(onClick = { vm.buscar() }) { Text("Buscar") }
        }
        if (st.buscando) LinearProgressIndicator(Modifier.fillMaxWidth())
        st.selecionado?.let { sel ->
            Text(sel.nome ?: "(sem nome)", style = MaterialTheme.typography.titleMedium)
            Text("Matrícula ${sel.matricula} · ${sel.nomeSetor ?: "-"} · ${sel.funcaoNome ?: "-"}")
            Text("EPC ${sel.epc ?: "-"} · ${st.qtdeTagsEsperadas} tag(s)")
            Row {
                Button(onClick = GravarAction(vm), enabled = !st.gravando) { Text("Gravar tags") }
                TextButton(onClick = { vm.abrirDetalheSelecionado() }) { Text("Detalhes") }
                TextButton(onClick = LimparSelecaoAction(vm)) { Text("Limpar") }
            }
        }
        if (st.gravando) LinearProgressIndicator(Modifier.fillMaxWidth())
        Mensagem(st.gravarMsg, st.gravarOk)
        val resultados = st.resultados
        val content = GravarItemContent(resultados, st, vm)
        LazyColumn {
            items(
                resultados.size,
                key = GravarItemKey({ it.id }, resultados),
                contentType = GravarItemContentType(GravarNullContentType, resultados),
            ) { content(this, it) }
        }
    }
}

@Composable
private fun LerAba(st: AppState, vm: AppViewModel) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Button(onClick = { vm.lerBreve() }, enabled = !st.lendo) { Text("Ler tags") }
            TextButton(onClick = { vm.limparLeitura() }) { Text("Limpar leitura") }
            if (st.lendo || st.lendoGatilho) Text("Lendo…")
        }
        Mensagem(st.leituraMsg)
        val grupos: List<Any?> = st.leituraGrupos
        val content = LerTabItemContent(grupos, st, vm)
        LazyColumn {
            items(
                grupos.size,
                key = LerTabItemKey({ (it as LeituraGrupo).epc }, grupos),
                contentType = LerTabItemContentType(LerTabNullContentType, grupos),
            ) { content(this, it) }
        }
    }
}

@Composable
private fun DetalheTela(st: AppState, vm: AppViewModel) {
    val base = st.detalheBase ?: return
    val d = st.detalhe
    val escolherFoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) vm.trocarFoto(uri)
    }
    Column(Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(d?.nome ?: base.nome ?: "(sem nome)", Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall)
            TextButton(onClick = { vm.fecharDetalhe() }) { Text("Fechar") }
        }
        Foto(base.id, st.fotoVersion, 160)
        if (st.detalheLoading || st.uploadingFoto) CircularProgressIndicator()
        Mensagem(st.detalheMsg, null)
        Text("Matrícula: ${d?.matricula ?: base.matricula ?: "-"}")
        Text("Setor: ${d?.setorNome ?: base.setorNome ?: "-"}")
        Text("Função: ${d?.funcaoNome ?: base.funcaoNome ?: "-"}")
        Text("Turno: ${d?.turnoNome ?: base.turnoNome ?: "-"}")
        if (d != null) {
            Text("Ativo: ${if (d.ativo == true) "sim" else "não"}")
            if (d.naoMonitorado == true) Text("Não monitorado")
            if (d.emObservacao == true) Text("Em observação")
            d.notas?.let { Text("Notas: $it") }
            d.historicoRecente.forEach { Text("Tag ${it.tid ?: "-"} · EPC ${it.epc ?: "-"}") }
        }
        Row {
            Button(onClick = { escolherFoto.launch("image/*") }, enabled = !st.uploadingFoto) { Text("Trocar foto") }
            TextButton(onClick = { vm.regravarDoDetalhe() }) { Text("Gravar de novo") }
        }
    }
}

@Composable
private fun AtualizacaoDialog(info: UpdateManager.UpdateInfo, st: AppState, vm: AppViewModel) {
    val obrigatoria = info.obrigatoria
    val dispensar = remember(vm) { DispensarAtualizacaoAction(vm) }
    AlertDialog(
        onDismissRequest = { if (!obrigatoria) dispensar() },
        title = { Text("Atualização disponível") },
        text = {
            Column {
                Text("Versão ${info.versionName ?: "-"}")
                info.changelog?.let { Text(it) }
                if (st.updateDownloading) LinearProgressIndicator({ st.updateProgress / 100f }, Modifier.fillMaxWidth())
                Mensagem(st.updateError)
            }
        },
        confirmButton = {
            TextButton(onClick = BaixarEInstalarAtualizacaoAction(vm), enabled = !st.updateDownloading) { Text("Atualizar") }
        },
        dismissButton = if (obrigatoria) null else ({ TextButton(onClick = dispensar) { Text("Agora não") } }),
    )
}
