/*
 * Enumerates CHECKING, ONLINE and OFFLINE as the three possible ServerState values.
 */
package br.com.brasavan.gravador.mobile.ui

enum class ServerState {
    CHECKING,
    ONLINE,
    OFFLINE,
}
