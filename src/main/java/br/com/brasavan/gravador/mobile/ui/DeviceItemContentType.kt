/*
 * Turns a lazy list index into a content type by applying the given function to the BLE device at
 * that index.
 */
package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.reader.BleDevice

class DeviceItemContentType(
  private val contentType: (BleDevice) -> Any?,
  private val items: List<BleDevice>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
