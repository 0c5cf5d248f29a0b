/*
 * Makes the same verificarServidor call on the held view model, for use as a retry callback.
 */
package br.com.brasavan.gravador.mobile.ui

internal class ServerCheckRetry(private val receiver: AppViewModel) : () -> Unit {
  override fun invoke() {
    receiver.verificarServidor()
  }
}
