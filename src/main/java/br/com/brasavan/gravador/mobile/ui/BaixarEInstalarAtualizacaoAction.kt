/*
 * Adapts AppViewModel.baixarEInstalarAtualizacao into a () -> Unit that forwards each invocation.
 */
package br.com.brasavan.gravador.mobile.ui

internal class BaixarEInstalarAtualizacaoAction(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() = viewModel.baixarEInstalarAtualizacao()
}
