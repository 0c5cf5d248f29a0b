/*
 * Turns a lazy list index into a content type by applying the given function to the candidate at
 * that index.
 */
package br.com.brasavan.gravador.mobile.ui

import br.com.brasavan.gravador.mobile.net.CandidatoDTO

class GravarItemContentType(
  private val contentType: (CandidatoDTO) -> Any?,
  private val items: List<CandidatoDTO>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
