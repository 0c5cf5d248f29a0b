package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.reader.BleDevice

public class DeviceItemKey(
  private val key: kotlin.Function1<BleDevice, kotlin.Any>,
  private val items: kotlin.collections.List<BleDevice>,
) : kotlin.Function1<kotlin.Int, kotlin.Any> {
  /**
   * Maps a list position to that device's key; out-of-range positions throw.
   */
  public override fun invoke(p0: Int): Any = key(items[p0])
}
