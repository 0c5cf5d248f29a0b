/*
 * Turns a lazy list index into a key by applying the given function to the device at that index.
 */
package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.reader.BleDevice

class DeviceItemKey(
  private val key: (BleDevice) -> Any,
  private val items: List<BleDevice>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
