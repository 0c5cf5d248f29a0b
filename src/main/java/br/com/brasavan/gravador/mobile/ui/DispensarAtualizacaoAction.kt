/*
 * Adapts AppViewModel.dispensarAtualizacao into a () -> Unit that forwards each invocation.
 */
package br.com.brasavan.gravador.mobile.ui

internal class DispensarAtualizacaoAction(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() = viewModel.dispensarAtualizacao()
}
