/*
 * Immutable pairing of a tid string with an rssi integer, compared by value.
 */
package br.com.brasavan.gravador.mobile.ui

data class TidRssi(
    val tid: String,
    val rssi: Int,
)
