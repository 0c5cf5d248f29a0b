/*
 * A content type function that returns null for every item it receives.
 */
package br.com.brasavan.gravador.mobile.ui

object GravarNullContentType : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
