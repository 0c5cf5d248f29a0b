package br.com.brasavan.gravador.mobile.ui

/** Mais forte primeiro (rssi maior). */
private class RssiDescendingComparator : Comparator<TidRssi> {
    /**
     * Swapping o2 and o1 reverses natural order, e.g. -40 before -70.
     */
    override fun compare(o1: TidRssi, o2: TidRssi): Int = compareValues(o2.rssi, o1.rssi)
}
