/*
 * Fetches the licence information from the API client's licenca endpoint.
 */
package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.net.ApiClient
import br.com.brasavan.gravador.mobile.net.LicencaInfo

internal suspend fun buscarLicenca(): LicencaInfo = ApiClient.api().licenca()
