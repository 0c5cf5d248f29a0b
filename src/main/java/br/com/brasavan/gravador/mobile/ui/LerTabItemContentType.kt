/*
 * Maps an index to contentType(items[index]), throwing for indexes outside items.
 */
package br.com.brasavan.gravador.mobile.ui

internal class LerTabItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
