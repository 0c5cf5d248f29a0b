/*
 * Turns a lazy list index into a key by applying the given function to the candidate at that
 * index.
 */
package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.net.CandidatoDTO

class GravarItemKey(
  private val key: (CandidatoDTO) -> Any,
  private val items: List<CandidatoDTO>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
