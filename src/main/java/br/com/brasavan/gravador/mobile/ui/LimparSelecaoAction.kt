/*
 * Adapts AppViewModel.limparSelecao into a () -> Unit that forwards each invocation.
 */
package br.com.brasavan.gravador.mobile.ui

internal class LimparSelecaoAction(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() = viewModel.limparSelecao()
}
