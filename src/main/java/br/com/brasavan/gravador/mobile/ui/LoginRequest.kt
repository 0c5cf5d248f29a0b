/*
 * Posts a credentials login with the username trimmed of surrounding whitespace and the password
 * sent exactly as typed.
 */
package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.net.ApiClient
import br.com.brasavan.gravador.mobile.net.CredentialsLoginRequest
import br.com.brasavan.gravador.mobile.net.LoginResponse

internal suspend fun loginRequest(username: String, password: String): LoginResponse =
    ApiClient.api().login(CredentialsLoginRequest(username.trim(), password))
