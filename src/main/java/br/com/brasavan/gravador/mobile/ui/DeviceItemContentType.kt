package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.reader.BleDevice

public class DeviceItemContentType(
  private val contentType: kotlin.Function1<BleDevice, kotlin.Any?>,
  private val items: kotlin.collections.List<BleDevice>,
) : kotlin.Function1<kotlin.Int, kotlin.Any?> {
  /**
   * Looks up the device at this position, then returns its contentType result.
   */
  public override fun invoke(p0: Int): Any? = contentType(items[p0])
}
