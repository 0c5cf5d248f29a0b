package br.com.brasavan.gravador.mobile.net

/** Corpo do login por usuário e senha. */
data class CredentialsLoginRequest(val username: String, val password: String)
