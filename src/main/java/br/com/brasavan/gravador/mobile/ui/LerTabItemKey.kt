/*
 * Maps an index to key(items[index]), so each position's key comes from its item.
 */
package br.com.brasavan.gravador.mobile.ui

internal class LerTabItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
