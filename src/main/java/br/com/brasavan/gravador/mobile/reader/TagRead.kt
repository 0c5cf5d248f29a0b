package br.com.brasavan.gravador.mobile.reader

/**
 * Uma leitura bruta da antena UHF.
 *  - epc: código EPC da tag.
 *  - tid: ID de fábrica da tag; pode ser null.
 *  - rssi: força do sinal.
 */
data class TagRead(
    val epc: String,
    val tid: String?,
    val rssi: Int,
)
