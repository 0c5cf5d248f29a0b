package br.com.brasavan.gravador.mobile.ui

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.brasavan.gravador.mobile.MobileApp
import br.com.brasavan.gravador.mobile.feedback.ImageUtil
import br.com.brasavan.gravador.mobile.net.ApiClient
import br.com.brasavan.gravador.mobile.net.AppConfigResponse
import br.com.brasavan.gravador.mobile.net.Session
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class AppViewModel : ViewModel() {
    private val _state = MutableStateFlow(AppState())
    /** Leitor RFID usado para ajustar a potência. */
    val reader = Reader()

    /** Define a potência do leitor, grava na sessão e atualiza o estado. */
    fun setPower(value: Int) {
        // The reader is set on the IO dispatcher first. Session and state change only after it
        // returns, so if it throws, neither is updated.
        viewModelScope.launch {
            withContext(Dispatchers.IO) { reader.setPower(value) }
            Session.setPotencia(value)
            _state.update { it.copy(power = value, firstStepSwitch = true) }
        }
    }

    /** Troca a foto do colaborador enviando a imagem reduzida em JPEG. */
    fun trocarFoto(uri: Uri, id: Long) {
        viewModelScope.launch {
            // A null image, a read error and a failed upload all reach onFailure, which resets
            // enviandoFoto and reports the exception message.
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
                _state.update { it.copy(enviandoFoto = false, fotoVersion = it.fotoVersion + 1, mensagem = resp.mensagem ?: if (resp.sucesso) "Foto atualizada" else "Falha ao enviar foto") }
                feedback(resp.sucesso)
            }.onFailure { e ->
                _state.update { it.copy(enviandoFoto = false, mensagem = "Falha ao enviar foto: ${e.message}") }
                feedback(false)
            }
        }
    }

    private suspend fun verificarServidorConfig(): AppConfigResponse {
        // Consulta a configuração do backend fora da thread principal.
        return withContext(Dispatchers.IO) { ApiClient.api().config() }
    }

    private fun feedback(sucesso: Boolean) {
    }
}
