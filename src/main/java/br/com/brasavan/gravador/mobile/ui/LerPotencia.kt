package br.com.brasavan.gravador.mobile.ui

/**
 * Ativa o suporte a RSSI do leitor e lê a potência atual.
 * Se o leitor lançar, propaga para o caller.
 */
internal fun AppViewModel.lerPotencia(): Int {
    // RSSI support is enabled again before every power read.
    reader.setSupportRssi(true)
    return reader.getPower()
}

/** Potencia atual da reader. */
@JvmName("lerPotenciaAtual")
internal fun lerPotencia(model: AppViewModel): Int = model.reader.getPower()
