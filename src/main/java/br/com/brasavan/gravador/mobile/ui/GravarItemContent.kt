/*
 * Draws one candidate row with a divider, and a tap passes that candidate to the view model's
 * selecionar. A row whose matricula equals the selected candidate's draws nothing, yet it still
 * takes a slot in the lazy list.
 */
package br.com.brasavan.gravador.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable

import br.com.brasavan.gravador.mobile.net.CandidatoDTO

class GravarItemContent(
  private val items: List<CandidatoDTO>,
  private val state: AppState,
  private val vm: AppViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, i: Int) {
    // With nothing selected the right side of the check is null, so the only row hidden is one
    // whose own matricula is null.
    val item = items[i]
    // The currently selected person is not listed again
    if (item.matricula != state.selecionado?.matricula) {
      ColaboradorRow(
          item,
          { vm.selecionar(item) },
      )
      HorizontalDivider()
    }
  }
}
