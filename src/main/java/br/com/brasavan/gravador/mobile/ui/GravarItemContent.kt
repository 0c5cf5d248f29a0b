package br.com.brasavan.gravador.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable

import br.com.brasavan.gravador.mobile.net.CandidatoDTO

public class GravarItemContent(
  private val items: kotlin.collections.List<CandidatoDTO>,
  private val state: AppState,
  private val vm: AppViewModel,
) : @Composable (LazyItemScope, kotlin.Int) -> kotlin.Unit {
  @Composable
  public override fun invoke(scope: LazyItemScope, i: Int) {
    val item = items[i]
    // The currently selected person is not listed again
    if (item.matricula != state.selecionado?.matricula) {
      ColaboradorRow(
          item,
          { vm.selecionar(item) },
      )
      // A hidden row drops its divider too.
      HorizontalDivider()
    }
  }
}
