package br.com.brasavan.gravador.mobile.ui

// Tipo de conteúdo padrão dos itens: nenhum tipo explícito.
internal object LerTabNullContentType : (Any?) -> Nothing? {
    /**
     * Every reading row shares one null content type in the list.
     */
    override fun invoke(item: Any?): Nothing? = null
}
