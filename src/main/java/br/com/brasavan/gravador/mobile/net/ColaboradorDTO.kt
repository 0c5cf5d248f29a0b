package br.com.brasavan.gravador.mobile.net

/**
 * DTO de colaborador.
 * Campos opcionais podem ser null.
 */
data class ColaboradorDTO(
    val id: Long,
    val matricula: String?,
    val nome: String?,
    val codigoSetor: String?,
    val setorNome: String?,
    val funcaoNome: String?,
    val turnoNome: String?,
    val epc: String?
)
