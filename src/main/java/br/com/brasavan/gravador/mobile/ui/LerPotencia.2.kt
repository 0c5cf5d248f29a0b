package br.com.brasavan.gravador.mobile.ui

/** Potencia atual da reader. */
internal fun lerPotencia(model: AppViewModel): Int = model.reader.getPower()
