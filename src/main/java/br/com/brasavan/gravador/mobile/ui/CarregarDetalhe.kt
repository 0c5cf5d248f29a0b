package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.net.ColaboradorDTO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/** Carrega o detalhe do colaborador e o guarda no estado (ou avisa do erro). */
internal suspend fun AppViewModel.carregarDetalhe(dto: ColaboradorDTO) {
    // The remote call runs on the IO dispatcher, and any exception it throws becomes a failed
    // Result.
    val r = runCatching { withContext(Dispatchers.IO) { detalheColaboradorRemoto(dto) } }
    r.onSuccess { det -> _state.update { it.copy(detalhe = det, detalheLoading = false) } }
    // On failure detalhe is left unchanged.
    r.onFailure { e ->
        _state.update {
            it.copy(detalheLoading = false, detalheMsg = "Erro ao carregar: ${e.message}")
        }
    }
}
