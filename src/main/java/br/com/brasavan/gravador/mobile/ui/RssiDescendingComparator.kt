/*
 * Both comparators sort by rssi with the largest first, by swapping the arguments to
 * compareValues.
 */
package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.reader.BleDevice
import kotlin.comparisons.compareValues

/** Mais forte primeiro (rssi maior). */
private class RssiDescendingComparator : Comparator<TidRssi> {
    /**
     * For example, rssi -40 sorts before -70, because -40 is the larger value.
     */
    override fun compare(o1: TidRssi, o2: TidRssi): Int = compareValues(o2.rssi, o1.rssi)
}

private class DeviceRssiDescendingComparator : Comparator<BleDevice> {
    override fun compare(a: BleDevice, b: BleDevice) = compareValues(b.rssi, a.rssi)
}
