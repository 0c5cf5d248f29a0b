/*
 * A no-argument callback that, each time it runs, calls logout on the view model it holds.
 */
package br.com.brasavan.gravador.mobile.ui

internal class LogoutAction(private val receiver: AppViewModel) : () -> Unit {
  override fun invoke() {
    receiver.logout()
  }
}
