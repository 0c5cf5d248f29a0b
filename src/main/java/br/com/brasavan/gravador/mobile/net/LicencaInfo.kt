package br.com.brasavan.gravador.mobile.net

/** Licença ativa deste aparelho, como `api/license/me` a devolve. */
data class LicencaInfo(
    val ativa: Boolean = false,
    val cliente: String? = null,
    val validade: String? = null,
)
