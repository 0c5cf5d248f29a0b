package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.reader.WriteOutcome

/**
 * Grava o EPC do colaborador nas TAGs detectadas.
 * @param maxTags quantidade de TAGs a gravar.
 * @param minRssi sinal minimo para recrutar uma TAG.
 */
internal fun gravarEpc(model: AppViewModel, epc: String, maxTags: Int, minRssi: Int): WriteOutcome =
    model.reader.writeEpcToTags(epc, maxTags, minRssi)
