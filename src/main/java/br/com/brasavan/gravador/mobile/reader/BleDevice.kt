package br.com.brasavan.gravador.mobile.reader

/** Um dispositivo encontrado na varredura Bluetooth, com o RSSI do sinal recebido. */
data class BleDevice(
    val mac: String,
    val name: String?,
    val rssi: Int,
)
