package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.reader.TagRead

/** Referencia a [AppViewModel.onTagLida], chamada a cada TAG lida. */
private class OnTagLidaRef(private val target: AppViewModel) : (TagRead) -> Unit {
    /**
     * Holds a strong reference to target while this object lives.
     */
    override fun invoke(t: TagRead) = target.onTagLida(t)
}
