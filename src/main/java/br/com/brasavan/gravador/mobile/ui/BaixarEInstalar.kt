package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.MobileApp
import br.com.brasavan.gravador.mobile.update.UpdateManager
import kotlinx.coroutines.flow.update

/**
 * Baixa o APK e dispara o instalador do sistema, atualizando o progresso no estado.
 */
internal suspend fun AppViewModel.baixarEInstalar(info: UpdateManager.UpdateInfo) {
    val r = runCatching {
        // Each progress value reported overwrites updateProgress in the state.
        UpdateManager.download(MobileApp.appContext, info) { p ->
            _state.update { it.copy(updateProgress = p) }
        }
    }
    // install runs outside runCatching, so an exception from it propagates before
    // updateDownloading is reset.
    r.onSuccess { file ->
        UpdateManager.install(MobileApp.appContext, file)
        _state.update { it.copy(updateDownloading = false) }
    }
    r.onFailure { e ->
        _state.update {
            // A null exception message falls back to a fixed text.
            it.copy(
                updateDownloading = false,
                updateError = e.message ?: "Falha ao baixar a atualização",
            )
        }
    }
}
