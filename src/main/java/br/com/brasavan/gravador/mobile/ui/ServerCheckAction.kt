/*
 * A no-argument callback that asks the view model it holds to check the server.
 */
package br.com.brasavan.gravador.mobile.ui

internal class ServerCheckAction(private val receiver: AppViewModel) : () -> Unit {
  override fun invoke() {
    receiver.verificarServidor()
  }
}
