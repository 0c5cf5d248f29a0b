/*
 * Passes each Boolean it receives unchanged to the setVibrar method of the held view model.
 */
package br.com.brasavan.gravador.mobile.ui

internal class VibrarFunctionRef(private val receiver: AppViewModel) : (Boolean) -> Unit {
  override fun invoke(value: Boolean) {
    receiver.setVibrar(value)
  }
}
