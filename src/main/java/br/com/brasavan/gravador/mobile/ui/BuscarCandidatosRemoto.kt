package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.net.ApiClient
import br.com.brasavan.gravador.mobile.net.CandidatoDTO
import br.com.brasavan.gravador.mobile.net.PageResponse

/** Consulta remota da busca de candidatos. */
internal suspend fun buscarCandidatosRemoto(termo: String): PageResponse<CandidatoDTO> =
    ApiClient.api().buscarCandidatos(termo)
