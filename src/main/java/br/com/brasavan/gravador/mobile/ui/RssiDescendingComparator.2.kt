package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.reader.BleDevice
import kotlin.comparisons.compareValues

private class RssiDescendingComparator : Comparator<BleDevice> {
    /**
     * The arguments are swapped so a higher rssi sorts first, e.g. -40 before -70.
     */
    override fun compare(a: BleDevice, b: BleDevice) = compareValues(b.rssi, a.rssi)
}
