package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.net.ColaboradorDTO

/** Leituras agrupadas por EPC, com o colaborador resolvido e os TIDs lidos. */
data class LeituraGrupo(
    val epc: String,
    val colaborador: ColaboradorDTO?,
    val resolvido: Boolean,
    val tags: List<TidRssi>,
)
