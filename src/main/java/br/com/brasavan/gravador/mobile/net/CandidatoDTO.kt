/*
 * Candidate record with a required numeric id; every other field, including epc, may be null.
 */
package br.com.brasavan.gravador.mobile.net

data class CandidatoDTO(
    val id: Long,
    val matricula: String?,
    val nome: String?,
    val codigoSetor: String?,
    val nomeSetor: String?,
    val turno: String?,
    val funcaoCodigo: String?,
    val funcaoNome: String?,
    val sexo: String?,
    val epc: String?
)
