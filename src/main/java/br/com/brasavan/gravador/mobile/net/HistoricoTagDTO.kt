/*
 * One entry of ColaboradorDetalheDTO.historicoRecente, and either field may be absent.
 */
package br.com.brasavan.gravador.mobile.net

data class HistoricoTagDTO(val epc: String? = null, val tid: String? = null)
