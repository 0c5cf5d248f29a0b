package br.com.brasavan.gravador.mobile.ui

// Chave padrão dos itens: nenhuma chave explícita.
internal object LerTabItemKeyDefault : (Any?) -> Nothing? {
    /**
     * Null means no explicit key, so the lazy list keys the item by its position.
     */
    override fun invoke(item: Any?): Nothing? = null
}
