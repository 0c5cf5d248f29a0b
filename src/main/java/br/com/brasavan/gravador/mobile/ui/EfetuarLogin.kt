/*
 * Runs the login request on the IO dispatcher and writes the outcome into the view model's state,
 * storing the token and user name in Session before starting the server check.
 */
package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.net.Session
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Autentica o operador por usuario/senha.
 */
internal suspend fun efetuarLogin(model: AppViewModel, username: String, password: String) {
    runCatching { withContext(Dispatchers.IO) { loginRequest(username, password) } }
        .onSuccess { r ->
            if (!r.sucesso || r.jwt.isNullOrBlank()) {
                // A reply with sucesso true but a null or blank jwt is still handled as a failure,
                // and a null mensagem falls back to a fixed text.
                model._state.update { it.copy(loginLoading = false, loginError = r.mensagem ?: "Falha no login") }
                return@onSuccess
            }
            // Sucesso: grava sessao + estado logado.
            Session.jwt = r.jwt
            Session.usuarioNome = r.usuario?.nome
            model._state.update {
                it.copy(loggedIn = true, usuario = r.usuario?.nome, loginLoading = false)
            }
            // Dispara a verificacao do servidor logo apos logar.
            model.verificarServidor()
        }
        .onFailure { e ->
            model._state.update { it.copy(loginLoading = false, loginError = "Erro ao conectar: ${e.message}") }
        }
}
