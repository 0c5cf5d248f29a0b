package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.net.CandidatoDTO

public class GravarItemContentType(
  private val contentType: kotlin.Function1<CandidatoDTO, kotlin.Any?>,
  private val items: kotlin.collections.List<CandidatoDTO>,
) : kotlin.Function1<kotlin.Int, kotlin.Any?> {
  /**
   * Resolves the candidate at this position, then returns whatever contentType gives for it.
   */
  public override fun invoke(p0: Int): Any? = contentType(items[p0])
}
