/*
 * Wraps a view model and one collaborator as a no-argument callback that opens that collaborator's
 * detail.
 */
package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.net.ColaboradorDTO

internal class AbrirDetalheAction(
  private val vm: AppViewModel,
  private val c: ColaboradorDTO,
) : () -> Unit {
  override fun invoke() {
    vm.abrirDetalhe(c)
  }
}
