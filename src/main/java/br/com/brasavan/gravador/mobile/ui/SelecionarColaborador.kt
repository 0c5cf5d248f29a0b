package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.net.ApiClient
import br.com.brasavan.gravador.mobile.net.ColaboradorDTO

/** Busca a ficha do colaborador pelo EPC. */
private suspend fun buscarColaborador(epc: String): ColaboradorDTO = ApiClient.api().buscarPorEpc(epc)
