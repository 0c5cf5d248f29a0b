package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.net.CandidatoDTO

public class GravarItemKey(
  private val key: kotlin.Function1<CandidatoDTO, kotlin.Any>,
  private val items: kotlin.collections.List<CandidatoDTO>,
) : kotlin.Function1<kotlin.Int, kotlin.Any> {
  /**
   * Returns the key for the candidate at this position; the index must be in range.
   */
  public override fun invoke(p0: Int): Any = key(items[p0])
}
