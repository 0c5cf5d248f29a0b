package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.net.ApiClient
import br.com.brasavan.gravador.mobile.net.PromocaoRequest
import br.com.brasavan.gravador.mobile.net.PromocaoResponse
import br.com.brasavan.gravador.mobile.reader.WriteOutcome

/**
 * Promove a gravacao da pessoa no servidor. Envia:
 *  - o EPC que a reader escreveu nas TAGs
 *  - os TIDs das TAGs gravadas com sucesso
 */
internal suspend fun promoverGravacao(
    gravacao: PessoaGravacao,
    epc: String,
    outcome: WriteOutcome.Success,
): PromocaoResponse {
    // Only the TIDs from a successful write are sent, so a failed write cannot be promoted.
    // Promotion is keyed by the person's matricula.
    return ApiClient.api().promover(gravacao.matricula, PromocaoRequest(epc, outcome.tids))
}
