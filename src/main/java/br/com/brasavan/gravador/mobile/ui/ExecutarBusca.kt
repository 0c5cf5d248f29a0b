/*
 * Runs the candidate search on the IO dispatcher and folds the outcome into the UI state: success
 * marks the server online and stores the page content, while failure clears the busy flag and
 * records an error message.
 */
package br.com.brasavan.gravador.mobile.ui

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/** Executa a busca e materializa o resultado no estado da UI. */
internal suspend fun AppViewModel.executarBusca(termo: String) {
    val r = runCatching {
        withContext(Dispatchers.IO) { buscarCandidatosRemoto(termo) }
    }
    r.onSuccess { page ->
        _state.update {
            it.copy(server = ServerState.ONLINE, buscando = false, resultados = page.content)
        }
    }
    // Only an IOException marks the server offline; any other failure keeps the previous server
    // state.
    r.onFailure { e ->
        _state.update {
            it.copy(
                server = if (e is IOException) ServerState.OFFLINE else it.server,
                buscando = false,
                gravarOk = false,
                gravarMsg = "Erro na busca: ${e.message}",
            )
        }
    }
}
