package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.net.ApiClient
import br.com.brasavan.gravador.mobile.net.ColaboradorDTO

/**
 * Resolve um EPC escaneado para o colaborador cadastrado.
 */
internal suspend fun buscarColaborador(epc: String): ColaboradorDTO = ApiClient.api().buscarPorEpc(epc)
