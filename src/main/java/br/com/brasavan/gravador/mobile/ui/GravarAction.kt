/*
 * Adapts AppViewModel.gravar into a () -> Unit that forwards each invocation.
 */
package br.com.brasavan.gravador.mobile.ui

internal class GravarAction(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() = viewModel.gravar()
}
