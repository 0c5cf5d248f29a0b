package br.com.brasavan.gravador.mobile.net

/** Resposta do login: sucesso, mensagem do servidor, o JWT e o usuário. */
data class LoginResponse(
    val sucesso: Boolean = false,
    val mensagem: String? = null,
    val jwt: String? = null,
    val usuario: UsuarioInfo? = null,
)
