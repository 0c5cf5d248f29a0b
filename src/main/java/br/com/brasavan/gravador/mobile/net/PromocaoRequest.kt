package br.com.brasavan.gravador.mobile.net

/** Corpo da promoção: o EPC gravado e os TIDs das tags gravadas. */
data class PromocaoRequest(val epc: String, val tids: List<String>)
