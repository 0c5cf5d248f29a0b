package br.com.brasavan.gravador.mobile.net

/** Dados do usuário: nome, matrícula e e-mail. */
data class UsuarioInfo(
    val nome: String?,
    val matricula: String?,
    val email: String?,
)
