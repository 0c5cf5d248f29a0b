package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.net.ApiClient
import br.com.brasavan.gravador.mobile.net.ColaboradorDTO
import br.com.brasavan.gravador.mobile.net.ColaboradorDetalheDTO

/** Consulta remota do detalhe do colaborador; roda pelo [withContext] do [carregarDetalhe]. */
internal suspend fun detalheColaboradorRemoto(dto: ColaboradorDTO): ColaboradorDetalheDTO =
    ApiClient.api().detalhe(dto.id)
